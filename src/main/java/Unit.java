/**
 * Holds a character's combat and inventory state on top of Mover and runs its per-tick behaviour.
 * Stats are 15 pairs of a base value and a per-mille multiplier, combined by getStat. The
 * inventory is a list of three-byte entries whose positions GameMain.equipped also references, so
 * removals and merges rewrite those references. writeState, readState and getStateSize share one
 * fixed byte layout, and advance steps the action states before regeneration.
 */
public final class Unit extends Mover {
	/**
	 * Count of boosted regeneration points left; while positive, each advance adds a full point to
	 * tickAccum.
	 */
	private int duration;
	private int frame;
	private int baseSpeed;
	/**
	 * stats[s*2] is the base of stat s and stats[s*2+1] its multiplier in thousandths.
	 */
	private int[] stats; // 属性

	/**
	 * Three bytes per entry: item id, count read unsigned, and a nonzero flag for active entries;
	 * only the first itemCount entries are live.
	 */
	public byte[] items; // 道具
	public int itemCount; // 道具数量
	public byte[] slotIds; // 栏位道具对应道具编号+1

	/**
	 * Per-mille accumulator: on reaching 1000, 1000 is taken off and stat 1 gains a point;
	 * regenAccum does the same through heal.
	 */
	private int tickAccum;
	public int regenAccum;
	public int level = 0;
	/**
	 * Read as rows of six: row 0 names the raw stats slots a skill touches, and row index+1 holds
	 * that skill's deltas.
	 */
	public static byte[] effectTable; // 属性增益

	private int[] skillCounts;
	protected int prestige = 0;// 威望

	private byte[] upgradeCounts;
	public static byte[] upgradeBonus;

	public int lives; // 复活次数
	public int scale = 100; // 缩放
	public int size = 16;

	public final int writeState(byte[] buffer, int offset) {

		// A leading 1 precedes the superclass data, and readState starts at the superclass data,
		// so this byte must be consumed before readState is called.
		buffer[offset++] = 1;

		offset = super.writeState(buffer, offset);

		buffer[offset++] = (byte) (duration >> 8);
		buffer[offset++] = (byte) duration;
		buffer[offset++] = (byte) this.frame;
		buffer[offset++] = (byte) this.size;

		int i;
		for (i = 0; i < 5; i++)
			buffer[offset++] = this.slotIds[i];

		for (i = 0; i < 5; i++)
			buffer[offset++] = this.upgradeCounts[i];

		buffer[offset++] = (byte) this.itemCount;

		for (i = 0; i < this.itemCount * 3; i++)
			buffer[offset++] = this.items[i];

		buffer[offset++] = (byte) (this.scale >> 8);
		buffer[offset++] = (byte) this.scale;

		buffer[offset++] = (byte) (this.level >> 24);
		buffer[offset++] = (byte) (this.level >> 16);
		buffer[offset++] = (byte) (this.level >> 8);
		buffer[offset++] = (byte) this.level;

		for (i = 0; i < 5; i++) {
			buffer[offset++] = (byte) (this.skillCounts[i] >> 8);
			buffer[offset++] = (byte) this.skillCounts[i];
		}

		buffer[offset++] = (byte) (this.prestige >> 8);
		buffer[offset++] = (byte) this.prestige;

		// Each stat takes six bytes, four for the base and two for the multiplier, making the 90
		// counted in getStateSize.
		for (i = 0; i < 15; i++) {
			buffer[offset++] = (byte) (this.stats[i * 2] >> 24);
			buffer[offset++] = (byte) (this.stats[i * 2] >> 16);
			buffer[offset++] = (byte) (this.stats[i * 2] >> 8);
			buffer[offset++] = (byte) this.stats[i * 2];

			buffer[offset++] = (byte) (this.stats[i * 2 + 1] >> 8);
			buffer[offset++] = (byte) this.stats[i * 2 + 1];
		}

		buffer[offset++] = (byte) this.baseSpeed;

		buffer[offset++] = (byte) this.lives;

		buffer[offset++] = (byte) (this.tickAccum >> 8);
		buffer[offset++] = (byte) this.tickAccum;

		buffer[offset++] = (byte) (this.regenAccum >> 8);
		buffer[offset++] = (byte) this.regenAccum;

		return offset;
	}

	/**
	 * Fields must be read in exactly the order and widths that writeState wrote them. frame, size,
	 * baseSpeed and lives are single signed bytes, so values above 127 come back negative.
	 */
	public final int readState(byte[] buffer, int offset) {

		offset = super.readState(buffer, offset);

		this.duration = Util.readShort(buffer, offset);
		offset += 2;

		this.frame = buffer[offset++];
		this.size = buffer[offset++];

		int i;
		for (i = 0; i < 5; i++)
			this.slotIds[i] = buffer[offset++];

		for (i = 0; i < 5; i++)
			this.upgradeCounts[i] = buffer[offset++];

		this.itemCount = buffer[offset++] & 0xFF;

		for (i = 0; i < this.itemCount * 3; i++)
			this.items[i] = buffer[offset++];

		this.scale = Util.readShort(buffer, offset);
		offset += 2;

		this.level = Util.readInt(buffer, offset);
		offset += 4;

		for (i = 0; i < 5; i++) {
			this.skillCounts[i] = Util.readShort(buffer, offset);
			offset += 2;
		}

		this.prestige = Util.readShort(buffer, offset);
		offset += 2;

		for (i = 0; i < 15; i++) {
			this.stats[i * 2] = Util.readInt(buffer, offset);
			offset += 4;
			this.stats[i * 2 + 1] = Util.readShort(buffer, offset);
			offset += 2;
		}

		this.baseSpeed = buffer[offset++];

		this.lives = buffer[offset++];

		this.tickAccum = Util.readShort(buffer, offset);
		offset += 2;

		this.regenAccum = Util.readShort(buffer, offset);
		offset += 2;

		return offset;
	}

	public final int getStateSize() {
		// 16 covers the leading byte, duration, frame, size, five slot ids, five upgrade counts
		// and the item count. The rest follow in write order, and three items add 9 bytes.
		return 16 + this.itemCount * 3 + 2 + 4 + 10 + 2 + 90 + 1 + 1 + 2 + 2
				+ super.getStateSize();
	}

	public final void addDuration(int amount) {
		this.duration += amount;
		this.tickAccum = 0;
	}

	public final void heal(int hp) {
		// Raises stat 6 by hp but never past stat 10, so heal(9999) fills it exactly to stat 10.
		this.setStat(6, Math.min(this.getStat(6) + hp, this.getStat(10)));
	}

	public final void addItem(int slot) {
		int i;
		// Slot ids hold item id plus one. An active entry with that id gains one count; otherwise
		// a new active entry of count 1 is appended. Either way the slot is then emptied.
		for (i = 0; i < this.itemCount; ++i)
			if (this.items[i * 3] == this.slotIds[slot] - 1
					&& this.items[i * 3 + 2] > 0) {
				this.items[i * 3 + 1]++;
				break;
			}

		if (i == this.itemCount) {
			this.itemCount++;

			this.items[i * 3] = (byte) (this.slotIds[slot] - 1);
			this.items[i * 3 + 1] = 1;
			this.items[i * 3 + 2] = 1;
		}

		this.slotIds[slot] = 0;
	}

	public final void releaseItem(int itemIndex, int slot) {
		this.slotIds[slot] = (byte) (this.items[itemIndex * 3] + 1);

		// The count drops by one, and the entry is removed once it reaches 0.
		if ((--this.items[itemIndex * 3 + 1] & 0xFF) <= 0)
			this.removeItemAt(itemIndex);
	}

	private void removeItemAt(int itemIndex) {
		// Shifts every later entry down three bytes, so entry indexes above itemIndex drop by one.
		for (int i = itemIndex * 3; i < (this.itemCount - 1) * 3; ++i)
			this.items[i] = this.items[i + 3];

		--this.itemCount;

		byte[][] equippedSlots = GameMain.equipped;
		// Equipped rows of type 0 or 1 keep an entry index plus one in byte 1, with 0 for none.
		// Removing entry 2 turns a stored 4 into 3 and a stored 3 into 0, and leaves lower values
		// alone.
		for (int i = 0; i < 4; ++i) {
			if (equippedSlots[i] != null
					&& (equippedSlots[i][0] == 0 || equippedSlots[i][0] == 1)) {
				int slotIndex = (equippedSlots[i][1] & 0xFF) - 1;
				if (slotIndex > itemIndex)
					equippedSlots[i][1] = (byte) slotIndex;
				else if (slotIndex == itemIndex)
					equippedSlots[i][1] = 0;
			}
		}
	}

	public final void reduceItemCount(int itemIndex, int delta) {
		// The count is handled as unsigned, and removal happens only when the result is exactly 0,
		// as with 2 minus 2.
		this.items[itemIndex * 3 + 1] = (byte) ((this.items[itemIndex * 3 + 1] & 0xFF) - delta);
		if ((this.items[itemIndex * 3 + 1] & 0xFF) <= 0)
			this.removeItemAt(itemIndex);
	}

	public final boolean takeItem(int itemId, int amount) {
		// Takes from the first entry holding at least amount; entries are not pooled, so two
		// entries of 2 fail a request for 3.
		for (int i = 0; i < this.itemCount; ++i)
			if ((this.items[i * 3] & 0xFF) == itemId
					&& (this.items[i * 3 + 1] & 0xFF) >= amount) {
				this.reduceItemCount(i, amount);
				return true;
			}

		return false;
	}

	public final boolean hasItem(int itemId, int amount) {
		for (int i = 0; i < this.itemCount; ++i)
			if ((this.items[i * 3] & 0xFF) == itemId
					&& (this.items[i * 3 + 1] & 0xFF) >= amount)
				return true;

		return false;
	}

	public final void activateItem(int itemIndex) {
		this.items[itemIndex * 3 + 2] = 1;

		boolean merged = false;

		int i;
		// Once marked active, the entry merges into another active entry with the same id by
		// adding its count there and removing itself. If that entry sat after itemIndex, it shifts
		// down one place.
		for (i = 0; i < this.itemCount; ++i)
			if (i != itemIndex && this.items[i * 3] == this.items[itemIndex * 3]
					&& this.items[i * 3 + 2] > 0) {
				merged = true;

				this.items[i * 3 + 1] += this.items[itemIndex * 3 + 1];

				this.removeItemAt(itemIndex);
				break;
			}

		if (!merged) {
			// With no merge, equipped rows of type 0 matching the id at byte 2, or type 1 matching
			// at byte 3, point at this entry as index plus one.
			byte[][] equippedSlots = GameMain.equipped;
			for (i = 0; i < 4; ++i)
				if (equippedSlots[i] != null
						&& ((equippedSlots[i][0] == 0
								&& (equippedSlots[i][2] & 0xFF) == (this.items[itemIndex * 3] & 0xFF) || equippedSlots[i][0] == 1
								&& (equippedSlots[i][3] & 0xFF) == (this.items[itemIndex * 3] & 0xFF))))
					equippedSlots[i][1] = (byte) (itemIndex + 1);
		}

	}

	public final void addItemEntry(int itemId, int count, boolean doActivate) {
		// Appends an inactive entry; with doActivate it is activated at once and may merge into an
		// existing active entry.
		this.items[this.itemCount * 3] = (byte) itemId;
		this.items[this.itemCount * 3 + 1] = (byte) count;
		this.items[this.itemCount * 3 + 2] = 0;

		this.itemCount++;

		if (doActivate)
			this.activateItem(this.itemCount - 1);
	}

	public final int getItemCount(int itemId) {
		for (int i = 0; i < this.itemCount; ++i)
			if ((this.items[i * 3] & 0xFF) == itemId)
				return this.items[i * 3 + 1] & 0xFF;

		return 0;
	}

	public final boolean isSolid() {
		return true;
	}

	public final int getStat(int stat) {
		// Base times multiplier over 1000: base 50 with multiplier 1100 gives 55.
		return this.stats[stat * 2] * this.stats[stat * 2 + 1] / 1000;
	}

	public final int addStat(int stat, int delta) {
		this.stats[stat * 2] += delta;

		// Speed becomes 0 once stat 14 reaches stat 13, and 2 when it is above 80% of it (stat
		// 13 = 100 and stat 14 = 85 give 106 > 100). Otherwise it falls back to baseSpeed.
		if (stat == 14)
			this.speed = this.getStat(14) >= this.getStat(13) ? 0
					: (this.getStat(14) * 100 / 80 > this.getStat(13) ? 2
							: this.baseSpeed);

		return this.stats[stat * 2];
	}

	public final void setStat(int stat, int value) {
		this.stats[stat * 2] = value;
	}

	public final int applyStatDelta(int slot, int delta) {
		// slot is a raw array index, so even slots change a base and odd ones a multiplier. A drop
		// in stat 9 pulls stat 1 down to it, and a drop in stat 10 pulls stat 6 down to it.
		this.stats[slot] += delta;

		if (slot / 2 == 9 && delta < 0) {
			int maxHP = this.getStat(9);

			if (maxHP < this.getStat(1))
				this.setStat(1, maxHP);
		} else if (slot / 2 == 10 && delta < 0) {
			int maxMP = this.getStat(10);

			if (maxMP < this.getStat(6))
				this.setStat(6, maxMP);
		}

		return this.stats[slot];
	}

	private void setStatRaw(int slot, int value) {
		this.stats[slot] = value;
	}

	public final int getSkillCount(int index) {
		return this.skillCounts[index];
	}

	public final int costOfNextLevel() {
		// With f(L) = 2L^3 + 11L^2 + 20L and L = stat 0 + 1, this returns f(L+1) - f(L): stat 0 at
		// 0 gives 100 - 33 = 67.
		int level = this.getStat(0) + 1;

		return 2 * (level + 1) * (level + 1) * (level + 1) + 11 * (level + 1)
				* (level + 1) + 20 * (level + 1)
				- (2 * level * level * level + 11 * level * level + 20 * level);
	}

	public final boolean trainSkill(int index) {
		if (this.prestige <= 0)
			return false;

		this.skillCounts[index]++;
		this.prestige--;

		// Each nonzero delta in the skill's row goes to the stats slot named in the same column of
		// row 0; untrainSkill subtracts the same deltas.
		for (int i = 0; i < 6; ++i)
			if (effectTable[(index + 1) * 6 + i] != 0)
				this.applyStatDelta(effectTable[i],
						effectTable[(index + 1) * 6 + i]);

		return true;
	}

	public final void untrainSkill(int index) {
		this.skillCounts[index]--;
		this.prestige++;

		for (int i = 0; i < 6; ++i)
			if (effectTable[(index + 1) * 6 + i] != 0)
				this.applyStatDelta(effectTable[i],
						-effectTable[(index + 1) * 6 + i]);

	}

	public final boolean upgrade(int index) {
		if (this.upgradeCounts[index] >= 3)
			return false;

		this.upgradeCounts[index]++;

		switch (index) {
		case 0:
			// Slot 27 is the multiplier of stat 13, set to (100+b)^n*10/100^(n-1). With b = 10
			// that gives 1100 after one upgrade and 1210 after two.
			this.setStatRaw(27, Util.pow(upgradeBonus[0] + 100,
					this.upgradeCounts[0])
					* 10
					/ Util.pow(100, this.upgradeCounts[0] - 1));

			break;
		case 1:
			this.lives += upgradeBonus[1];

			break;
		case 2:
			// Slot 25 is the multiplier of stat 12: a bonus of 90 gives 900, then 810.
			this.setStatRaw(25, Util.pow(upgradeBonus[2],
					this.upgradeCounts[2])
					* 10
					/ Util.pow(100, this.upgradeCounts[2] - 1));

			break;
		case 3:
			break;
		case 4:
			// Compounds each time: scale 100 with a bonus of 20 becomes 120, then 144.
			this.scale = this.scale * (100 + upgradeBonus[4]) / 100;
		}

		return true;
	}

	public final int getUpgradeCount(int index) {
		return this.upgradeCounts[index];
	}

	public Unit(boolean initDefaults) {
		this.upgradeCounts = new byte[5];
		this.items = new byte[64 * 3];
		this.skillCounts = new int[5];
		this.stats = new int[30];
		this.slotIds = new byte[5];

		if (initDefaults) {
			this.setPosition(1152, 344);
			this.baseSpeed = this.speed = 6;

			for (int i = 0; i < 15; ++i)
				this.stats[i * 2 + 1] = 1000;

			this.setStat(9, 23);
			this.setStat(1, 23);

			this.setStat(13, 100);
			this.setStat(12, 600);

			this.setStat(2, 7);
			this.setStat(3, 3);

			this.setStat(10, 20);
			this.setStat(6, 20);

			this.setStat(4, 50);
			this.setStat(5, 100);

			this.itemCount = 0;
			// Slot ids hold id plus one, so slot 2 starts with item 15.
			this.slotIds[2] = 16;

			this.setStat(14, 7);
		}
	}

	public final void setFacing(int anim, int dir) {
		super.setFacing(anim, dir);
		this.state = 0;
		this.moveType = -1;
	}

	protected final int scanDistance(int maxDist, int step) {
		if (maxDist <= 1)
			return 0;

		// Shrinks maxDist to the least probeDistance toward each other entity, skipping this unit,
		// GameMain.playerSkill and states 6, 13, 15 and 16. Returns 0 once it falls to 1 or less.
		for (int i = 0; i < GameMain.entityCount; ++i)
			if (GameMain.entities[i] != this
					&& GameMain.entities[i] != GameMain.playerSkill
					&& GameMain.entities[i].state != 6
					&& GameMain.entities[i].state != 13
					&& GameMain.entities[i].state != 15
					&& GameMain.entities[i].state != 16
					&& (maxDist = Math.min(maxDist, this.probeDistance(maxDist,
							step, GameMain.entities[i].getPosX(),
							GameMain.entities[i].getPosY()
									+ GameMain.entities[i].getHeight() / 2,
							GameMain.entities[i].getHeight()))) <= 1)
				return 0;

		return maxDist;
	}

	protected final void onStepBlocked(int dir) {
		this.onStepDone(dir);
		this.onIdle();
	}

	protected final void onStepDone(int dir) {
		// direction packs facing as direction/8 and pose as direction%8; this picks pose 1 of the
		// facing.
		this.turnTo(dir * 8 + 1);
	}

	private void setAnimation(int newSet, int newAnim) {
		// animTick is reset only on a real change, so repeating a call does not restart the
		// animation.
		if (this.animSet != newSet || this.direction != newAnim) {
			this.animSet = newSet;
			this.direction = newAnim;
			this.animTick = 0;
		}
	}

	protected final void turnTo(int newDir) {
		if (this.state != 1)
			super.turnTo(newDir);
	}

	public final void startAttack() {
		this.state = 1;
		this.animDone = false;
		// frame cycles 0 to 2 after each finished attack or cast, giving poses 2, 3 and 4 in turn.
		this.setAnimation(14,
				(this.direction / 8 * 8) + this.frame + 2);
	}

	public final void startCast() {
		this.state = 18;
		this.animDone = false;
		this.setAnimation(14,
				(this.direction / 8 * 8) + this.frame + 2);
	}

	public final void startTalk() {
		this.state = 11;
	}

	public final void changeHealth(int delta) {
		// delta is a signed change to stat 1 and is ignored while in states 2, 4 or 19.
		if (this.state != 2 && this.state != 4 && this.state != 19) {
			this.addStat(1, delta);

			int dir = this.direction / 8;
			this.animDone = false;

			// At 0 or below the unit shows pose 7 and enters state 4, which advance treats as the
			// death path; otherwise it shows pose 5 in state 2.
			if (this.getStat(1) <= 0) {
				this.state = 4;
				this.setAnimation(14, (dir + 1) * 8 - 1);
			} else {
				this.state = 2;
				this.setAnimation(14, dir * 8 + 3 + 2);
			}

		}
	}

	public final int getFacing() {
		return this.direction / 8;
	}

	protected final void onIdle() {
		if (this.state != 0)
			return;

		this.direction = this.direction / 8 * 8;
	}

	public final void startHold() {
		this.state = 12;
		this.direction = this.direction / 8 * 8;
	}

	public final boolean advance() {
		if (this.state == 4) {
			// A spare life revives into state 19. addDuration(9999) makes each later tick restore
			// a point of stat 1 until stat 9, and heal(9999) fills stat 6. With none left
			// GameMain.state becomes 37, and neither path calls super.advance.
			if (this.animDone) {
				if (this.lives > 0) {
					this.lives--;
					this.state = 19;
					GameMain.toastTimer = 20;
					GameMain.toastText = "复活";

					this.turnTo(64);
					this.animDone = false;
					this.addDuration(9999);
					this.heal(9999);
				} else
					GameMain.state = 37;

				return false;
			}

			this.moveType = -1;
		} else if (this.state == 18) {
			if (this.animDone) {
				this.state = 0;
				this.frame = (this.frame + 1) % 3;
				this.onIdle();
			} else
				this.moveType = -1;
		} else if (this.state == 19) {
			if (this.animDone) {
				this.state = 0;
				this.turnTo(0);
				this.onIdle();
			} else
				this.moveType = -1;
		} else if (this.state == 1) {
			if (this.animDone) {
				int dir = this.direction / 8;
				this.setAnimation(14, dir * 8 + 1);

				int absX = this.posX;
				int absY = this.posY + (this.height - this.size) / 4;

				// For dir 4, height 32 and size 16, the strike point is 24 along x and 0 along y,
				// with a radius of 24.
				int attackX = absX + (2 - Math.abs(dir - 4))
						* (this.height + this.size) / 4;
				int attackY = absY + (2 - Math.abs((dir + 2) % 8 - 4))
						* (this.height + this.size) / 8;

				// Only living targets are hit, since dormant pool monsters have no stats yet. Targets
				// that are themselves in state 1 are hit only on a roll of 60 or less out
				// of 0 to 100.
				for (int i = 0; i < GameMain.entityCount; ++i)
					if (GameMain.entities[i] != this && GameMain.entities[i].getStat(1) > 0
							&& (GameMain.entities[i].state != 1 || Util
									.randomRange(0, 100) <= 60))
						if (Util.intersects(
								attackX,
								attackY,
								(this.height + this.size) / 2,
								GameMain.entities[i].getPosX(),
								GameMain.entities[i].getPosY(),
								GameMain.entities[i].getHeight())) {
							// A hit needs roll >= target stat 4. With target stat 4 at 50 and own
							// stat 5 at 100 the double-damage limit is 50 + 950*100/1000 = 145.
							// Damage is stat 2 squared over target stat 3 over 3: 7 against 3
							// deals 5, or 10 doubled.
							int hitRange = 1000
									- GameMain.entities[i].getStat(4);

							int roll = Util.randomRange(0, 1000);

							if (roll >= 1000 - hitRange) {
								// below the threshold the hit deals double damage
								if (roll >= 1000 - hitRange + this.getStat(5)
										* hitRange / 1000)
									GameMain.entities[i]
											.changeHealth(-this.getStat(2)
													* this.getStat(2)
													/ GameMain.entities[i]
															.getStat(3) / 3);
								else
									GameMain.entities[i]
											.changeHealth(-this.getStat(2)
													* this.getStat(2)
													* 2
													/ GameMain.entities[i]
															.getStat(3) / 3);
							}

						}

				this.state = 0;
				this.frame = (this.frame + 1) % 3;
				this.onIdle();
			} else
				this.moveType = -1;
		} else if (this.state == 2) {
			if (this.animDone) {
				this.state = 0;
				this.setAnimation(14,
						this.direction / 8 * 8);
				this.onIdle();
			} else
				this.moveType = -1;
		} else if (this.state == 11) {
			// Same strike point as an attack; only the first entity in range not in state 4 has
			// its script run, and state returns to 0 in this tick.
			int dir = this.direction / 8;
			int absX = this.posX;
			int absY = this.posY + (this.height - this.size) / 4;

			int attackX = absX + (2 - Math.abs(dir - 4))
					* (this.height + this.size) / 4;
			int attackY = absY + (2 - Math.abs((dir + 2) % 8 - 4))
					* (this.height + this.size) / 8;

			for (int i = 0; i < GameMain.entityCount; ++i)
				if (GameMain.entities[i] != this
						&& GameMain.entities[i].state != 4
						&& Util.intersects(attackX, attackY,
								(this.height + this.size) / 2,
								GameMain.entities[i].getPosX(),
								GameMain.entities[i].getPosY(),
								GameMain.entities[i].getHeight())) {
					GameMain.entities[i].runScript(false);
					break;
				}

			this.state = 0;
			this.onIdle();
		} else
			this.frame = 0;

		boolean advanced = super.advance();

		if (this.state == 0 && !advanced) {
			// Idle case: with stat 9 at 23 and stat 12 at 600, each tick adds 38, about one point
			// every 27 ticks. Otherwise, with no boost, tickAccum is set to -(23/20)*1000 = -1000,
			// delaying the next point.
			this.tickAccum += this.getStat(9) * 1000 / this.getStat(12);
			this.regenAccum += this.getStat(10) * 1000 / 30 / 60;
		} else if (this.duration <= 0)
			this.tickAccum = -(this.getStat(9) / 20) * 1000;

		if (this.duration > 0)
			this.tickAccum += 1000;

		if (this.tickAccum >= 1000) {
			this.tickAccum -= 1000;

			// Once stat 1 reaches stat 9 the boost ends by zeroing duration.
			if (this.getStat(1) < this.getStat(9)) {
				this.addStat(1, 1);

				if (this.duration > 0)
					--this.duration;
			} else
				this.duration = 0;
		}

		if (this.regenAccum >= 1000) {
			this.regenAccum -= 1000;
			this.heal(1);
		}

		return advanced;
	}
}
