/*
 * Runs a monster as a per-tick state machine in advance. A dormant monster (state 5) respawns on
 * the player while monstersLeft is positive, runs outward until it is off screen with room around
 * it, and takes its stats from a spawnTable template. It then wanders (14) until hurt or the
 * player comes near, chases a ring slot around the player (0), detours when blocked (8), aims (1),
 * strikes and cools down (3). changeHealth moves it into a stun (2) or into dying (4), which adds
 * a reward to player stat 7 and may level the player up; a finished death may show a drop in
 * states 15 and 16 before it goes dormant again. direction packs facing * 5 plus a pose, and timer
 * and variant take a different meaning in each state.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Mover
{
    /**
     * A ring slot 0..7 around the player: it is seeded from the player's moveType on respawn and
     * moves on by one after each finished detour.
     */
    private int ringDirection;
    /**
     * Reused per state: the template index when state 20 applies it, the turn step of 1, 4 or 7
     * while wandering, and the dropTable index once a drop is shown in states 15 and 16. Only its
     * low byte is saved, and it is read back as 0..255.
     */
    public int variant;
    /**
     * A countdown whose meaning depends on state: stun ticks in 2, cooldown in 3, leg length in
     * 14, detour ticks in 8 and drop display time in 15 and 16; it also briefly carries the chosen
     * facing into startAim.
     */
    protected int timer;
    /**
     * Slots 0..10, known here by use: changeHealth lowers slot 1 and slot 9 is its full value for
     * the bar, 6 widens the reach box, 7 sets the cooldown, 8 sets sight and leg length, 10 sets
     * the reward and 0 is the multiplier when state 20 reapplies a template.
     */
    private int[] stats = new int[11];

    /**
     * A slot outside 0..10 throws ArrayIndexOutOfBoundsException.
     */
    public final int getStat(int slot)
    {
        return this.stats[slot];
    }

    /**
     * Returns the value after the addition, with no clamping, so slot 1 can drop below zero.
     */
    private int addStat(int slot, int delta)
    {
        this.stats[slot] += delta;

        return this.stats[slot];
    }

    public final void setStat(int slot, int value)
    {
        this.stats[slot] = value;
    }

    /**
     * A dormant monster starts in state 5 and waits for advance to respawn it; otherwise state
     * keeps the value Mover gives it.
     */
    public Monster(boolean dormant)
    {
        if (dormant)
        {
            this.state = 5;
        }
    }

    /**
     * Layout is a tag byte of 2, the Mover fields, ringDirection as one byte, timer as four
     * big-endian bytes, variant as one byte, then the 11 stats at four bytes each. getStateSize
     * must count exactly these bytes and readState must read them in the same order.
     */
    public final int writeState(byte[] dst, int pos)
    {
        dst[pos++] = 2;
        pos = super.writeState(dst, pos);
        dst[pos++] = (byte)this.ringDirection;
        dst[pos++] = (byte)(this.timer >> 24);
        dst[pos++] = (byte)(this.timer >> 16);
        dst[pos++] = (byte)(this.timer >> 8);
        dst[pos++] = (byte)this.timer;
        dst[pos++] = (byte)this.variant;

        for (int i = 0; i < 11; ++i)
        {
            dst[pos++] = (byte)(this.stats[i] >> 24);
            dst[pos++] = (byte)(this.stats[i] >> 16);
            dst[pos++] = (byte)(this.stats[i] >> 8);
            dst[pos++] = (byte)this.stats[i];
        }

        return pos;
    }

    public final int readState(byte[] data, int off)
    {
        // The tag byte that writeState puts first is not read here, so off must point just past
        // it; super.readState returns the position after the Mover fields.
        int i = super.readState(data, off);
        // ringDirection comes back sign-extended, while variant below is masked to 0..255.
        this.ringDirection = data[i++];
        // Util.readInt rebuilds the four big-endian bytes, so a negative timer comes back exactly.
        this.timer = Util.readInt(data, i);
        i += 4;
        this.variant = data[i++] & 255;

        for (int j = 0; j < 11; ++j)
        {
            this.stats[j] = Util.readInt(data, i);
            i += 4;
        }

        return i;
    }

    public final int getStateSize()
    {
        // The serialized size: 1 + 1 + 4 + 1 + 44 = 51 bytes on top of the Mover part. It has to
        // change whenever writeState changes.
        return 1 + super.getStateSize() + 1 + 4 + 1 + 4 * this.stats.length;
    }

    // Template records are 26 bytes: sprite, pad, speed, pad, then 11 (base, scaled) stat pairs.
    private void applyTemplate(int index, int mult)
    {
        // After the sprite byte, one byte is skipped, the speed byte is read, and one
        // more byte is skipped. That is 4 bytes, plus 11 pairs at 2 bytes each, giving 26.
        int i = index * 26;
        // A template index n starts at byte n * 26, so index 3 starts at byte 78.
        byte[] data = GameMain.templates;
        this.setFacing(data[i++], 0);
        ++i;
        this.speed = data[i++];
        ++i;

        for (int j = 0; j < 11; ++j)
        {
            // Each stat is an unsigned base plus a signed scaled byte times mult. For example,
            // base byte 200, scaled byte -2 and mult 5 give 200 - 10 = 190.
            this.setStat(j, (data[i] & 255) + data[i + 1] * mult);
            i += 2;
        }
    }

    /**
     * Shrinks distance to the closest obstruction that probeDistance finds against each other
     * entity, probing at that entity's vertical middle. A result of 1 or less comes back as 0, so
     * so little room never counts as a step, and the loop stops at that point.
     */
    protected final int scanDistance(int distance, int facing)
    {
        if (distance <= 1)
        {
            return 0;
        }
        else
        {
            for (int i = 0; i < GameMain.entityCount; ++i)
            {
                // Skips itself, the player's skill Actor and any entity in states 6, 13, 15 or 16,
                // so those never block movement.
                if (GameMain.entities[i] != this && GameMain.entities[i] != GameMain.playerSkill && GameMain.entities[i].state != 6 && GameMain.entities[i].state != 13 && GameMain.entities[i].state != 15 && GameMain.entities[i].state != 16)
                {
                    distance = Math.min(distance, this.probeDistance(distance, facing, GameMain.entities[i].getPosX(), GameMain.entities[i].getPosY() + GameMain.entities[i].getHeight() / 2, GameMain.entities[i].getHeight()));
                    
                    if (distance <= 1)
                    {
                        return 0;
                    }
                }
            }

            return distance;
        }
    }

    /**
     * A blocked step falls back to the standing pose through onIdle, which only acts in states 0
     * and 3.
     */
    protected final void onStepBlocked(int dir)
    {
        this.onIdle();
    }

    /**
     * Pose 1 of the step's facing is the pose held after a finished step.
     */
    protected final void onStepDone(int dir)
    {
        this.turnTo(dir * 5 + 1);
    }

    /**
     * Ignored once slot 1 is already 0 or less, so a dying monster cannot die twice and pay a
     * second reward.
     */
    public final void changeHealth(int delta)
    {
        if (this.getStat(1) <= 0)
        {
            return;
        }
        else
        {
            this.addStat(1, delta);

            if (this.getStat(1) <= 0)
            {
                // State 4 keeps the facing and switches to pose 4; advance finishes the death once
                // that animation is done.
                this.state = 4;
                this.turnTo(this.direction / 5 * 5 + 4);
                int levelGap;
                
                // The reward is stat 10 scaled per mille by player stat 11, then divided by one
                // more than the level gap when the player's slot 0 is higher. For example, stat 10
                // = 50, stat 11 = 200 and a gap of 2 give 50 * 1200 / 1000 / 3 = 20.
                if ((levelGap = GameMain.player.getStat(0) - this.getStat(0)) > 0)
                {
                    GameMain.player.addStat(7, this.getStat(10) * (1000 + GameMain.player.getStat(11)) / 1000 / (levelGap + 1));
                }
                else
                {
                    GameMain.player.addStat(7, this.getStat(10) * (1000 + GameMain.player.getStat(11)) / 1000);
                }

                // At most one level is gained per kill; any surplus stays in player stat 7 for the
                // next check.
                int cost = GameMain.player.costOfNextLevel();

                if (GameMain.player.getStat(7) >= cost)
                {
                    GameMain.player.addStat(7, -cost);
                    GameMain.player.addStat(0, 1);
                    GameMain.player.addDuration(9999);
                    // Player stat 6 is refilled to player stat 10, and toastTimer keeps the
                    // message up for 20 ticks.
                    GameMain.player.setStat(6, GameMain.player.getStat(10));
                    GameMain.player.prestige += 5;
                    GameMain.toastTimer = 20;
                    GameMain.toastText = "升级！得到点数。";
                }
            }
            else
            {
                // A survived hit stuns with pose 3 and timer 6, so state 2 lasts seven advance
                // calls before it returns to 0.
                this.state = 2;
                this.turnTo(this.direction / 5 * 5 + 3);
                this.timer = 6;
            }

            // The animation restarts because states 1 and 4 wait for animDone before moving on.
            this.animDone = false;
            return;
        }
    }

    /**
     * Resets the pose to 0 while keeping the facing, but only in chase state 0 or cooldown state
     * 3; other states keep their pose.
     */
    protected final void onIdle()
    {
        if (this.state == 0 || this.state == 3)
        {
            this.direction = this.direction / 5 * 5;
        }
    }

    /**
     * Only starts from chase (0) or detour (8), so a stunned, dying or already aiming monster is
     * not restarted; facing 0..7 picks pose 2 of that facing.
     */
    private void startAim(int facing)
    {
        if (this.state == 0 || this.state == 8)
        {
            this.state = 1;
            this.animDone = false;
            this.turnTo(facing * 5 + 2);
        }
    }

    /**
     * One tick of the state machine. Most branches return false; the others pass on the result of
     * Mover.advance.
     */
    public final boolean advance()
    {
        if (this.state != 9 && this.state != 10)
        {
            // State 20 reapplies template variant, scaled by slot 0, and goes to state 7, which
            // starts wandering.
            if (this.state == 20)
            {
                this.applyTemplate(this.variant, this.getStat(0));
                this.state = 7;
                return false;
            }
            else if (this.state == 2)
            {
                --this.timer;

                if (this.timer < 0)
                {
                    this.state = 0;
                    this.turnTo(this.direction / 5 * 5 + 1);
                    this.onIdle();
                }
                else
                {
                    // moveType -1 means no direction, the same value the chase code picks when dx
                    // and dy are both 0, so the monster stays put while stunned.
                    this.moveType = -1;
                }

                return super.advance();
            }
            else if (this.state == 1)
            {
                // The strike is settled once the attack animation ends; a player in state 18 or
                // outside the reach box sends the monster back to chasing.
                if (this.animDone)
                {
                    if (GameMain.player.state != 18)
                    {
                        // The reach box is the monster's span widened by stat 6, half above and
                        // half below.
                        if (Util.intersects(this.posX, this.posY - this.getStat(6) / 2, this.height + this.getStat(6), GameMain.player.getPosX(), GameMain.player.getPosY(), GameMain.player.getHeight()))
                        {
                            int chance = GameMain.player.getStat(4);
                            int roll;

                            // roll is 0..1000 inclusive. Below player stat 4 the strike misses;
                            // otherwise a roll under chance + stat 5 * (1000 - chance) / 1000
                            // doubles the damage. For example, chance 100 and stat 5 = 200 give a
                            // threshold of 280: 0..99 miss, 100..279 double, 280..1000 normal.
                            if ((roll = Util.randomRange(0, 1000)) >= chance)
                            {
                                if (roll >= chance + this.getStat(5) * (1000 - chance) / 1000)
                                {
                                    // Damage is stat 2 squared over player stat 3, then divided by
                                    // 4: stat 2 = 20 and stat 3 = 10 give 10, or 20 when doubled.
                                    GameMain.player.changeHealth(-this.getStat(2) * this.getStat(2) / GameMain.player.getStat(3) / 4);
                                }
                                else
                                {
                                    GameMain.player.changeHealth(-this.getStat(2) * this.getStat(2) * 2 / GameMain.player.getStat(3) / 4);
                                }
                                
                                // After a hit, state 3 waits stat 7 + 1 ticks before the monster
                                // chases again.
                                this.state = 3;
                                this.timer = this.getStat(7);
                            }
                            else
                            {
                                this.state = 0;
                            }
                        }
                        else
                        {
                            this.state = 0;
                        }
                    }
                    else
                    {
                        this.state = 0;
                    }

                    this.onIdle();
                }
                else
                {
                    // The monster holds still while the swing plays.
                    this.moveType = -1;
                }

                return super.advance();
            }
            else
            {
                if (this.state == 3)
                {
                    // Cooldown skips Mover.advance entirely, so the monster neither moves nor
                    // steps its state there.
                    --this.timer;

                    if (this.timer < 0)
                    {
                        this.state = 0;
                    }

                    return false;
                }
                else if (this.state == 4)
                {
                    // Once the death animation ends, the monster either shows a drop or goes
                    // straight to dormant state 5.
                    if (this.animDone)
                    {
                        if (GameMain.dropTable != null)
                        {
                            // dropTable holds triples whose first value is a cumulative
                            // threshold. For example, with thresholds 30 and 80, a roll of 50
                            // picks index 1. If no threshold exceeds the roll, nothing is dropped.
                            this.timer = Util.randomRange(0, 99);

                            for (int i = 0; i < GameMain.dropTable.length / 3; ++i)
                            {
                                if (GameMain.dropTable[i * 3] > this.timer)
                                {
                                    this.variant = i;
                                    this.state = 15;
                                    // 200 ticks split into 160 in state 15 and then 40 blinking in
                                    // state 16.
                                    this.timer = 200;
                                    // monstersLeft is decremented on both paths, once per finished
                                    // death.
                                    --GameMain.monstersLeft;
                                    return false;
                                }
                            }
                        }

                        --GameMain.monstersLeft;
                        this.state = 5;
                    }

                    return false;
                }
                else if (this.state == 15)
                {
                    if (--this.timer <= 40)
                    {
                        this.state = 16;
                    }

                    return false;
                }
                else if (this.state == 16)
                {
                    if (--this.timer <= 0)
                    {
                        this.state = 5;
                    }

                    return false;
                }
                else
                {
                    int pX = GameMain.player.getPosX();
                    int pH = GameMain.player.getHeight();
                    // pY is the vertical middle of the player's span, and the chase and reach
                    // checks measure from it.
                    int pY = GameMain.player.getPosY() + pH / 2;

                    if (this.state == 5)
                    {
                        // A dormant monster respawns on the player's position only while
                        // monstersLeft is positive.
                        if (GameMain.monstersLeft > 0)
                        {
                            // The monster takes the player's height and is centred on the player,
                            // so it starts out overlapping; state 6 then runs it outward at speed
                            // 16.
                            this.height = pH;
                            this.posX = pX;
                            this.posY = pY - this.height / 2;
                            this.state = 6;
                            this.speed = 16;
                            this.ringDirection = GameMain.player.moveType;
                            // With the player standing (moveType -1) the direction is a random
                            // 0..7, since 0..1023 / 128 spans 0..7; otherwise it is the player's
                            // direction turned by -1, 0 or +1, and + 8 keeps the sum positive
                            // before % 8.
                            this.ringDirection = this.ringDirection == -1 ? Util.randomRange(0, 1023) / 128 : (this.ringDirection + 8 + Util.randomRange(-1, 1)) % 8;
                            this.moveType = this.ringDirection;
                            return super.advance();
                        }

                        return false;
                    }

                    if (this.state == 6)
                    {
                        // It settles only when its 64-square box is off screen, a full step is
                        // free in all four diagonal directions 1, 3, 5 and 7, and no other entity
                        // overlaps it.
                        if (!Sprites.isOnScreen(this.posX - 32 - World.viewX, this.posY - 32 - World.viewY, 64, 64) && this.measureFree(7) == this.speed && this.measureFree(5) == this.speed && this.measureFree(1) == this.speed && this.measureFree(3) == this.speed)
                        {
                            for (int i = 0; i < GameMain.entityCount; ++i)
                            {
                                if (GameMain.entities[i] != this && Util.intersects(this.posX, this.posY, 32, GameMain.entities[i].posX, GameMain.entities[i].posY, GameMain.entities[i].height))
                                {
                                    // It does not move this tick and tries the same check again on
                                    // the next tick.
                                    return false;
                                }
                            }

                            this.state = 7;

                            int i2;

                            // spawnTable holds triples of cumulative threshold, template index and
                            // multiplier, picked the same way as dropTable.
                            for (this.timer = Util.randomRange(0, 99), i2 = 0; i2 < GameMain.spawnTable.length / 3; ++i2)
                            {
                                if (GameMain.spawnTable[i2 * 3] > this.timer)
                                {
                                    this.applyTemplate(GameMain.spawnTable[i2 * 3 + 1], GameMain.spawnTable[i2 * 3 + 2]);
                                    break;
                                }
                            }

                            // Slot 1 is filled to slot 9 after the template is applied; when no
                            // threshold exceeds the roll, the earlier stats are kept.
                            this.setStat(1, this.getStat(9));
                            return false;
                        }

                        // Blocked on the way out, the monster goes back to dormant and respawns on
                        // a later tick.
                        if (!super.advance())
                        {
                            this.state = 5;
                            return false;
                        }

                        return true;
                    }
                    else
                    {
                        if (this.state == 7)
                        {
                            // The first leg lasts 40 / speed ticks, for example 5 at speed 8.
                            this.state = 14;

                            // speed must be non-zero here and in the wander timers below.
                            this.timer = 40 / this.speed;

                            // variant 1, 4 or 7 is the turn step used when a leg ends; with 4 the
                            // monster also starts in a random direction, with the others it starts
                            // toward 0.
                            this.variant = 1 + Util.randomRange(0, 2) * 3;

                            this.moveType = this.variant == 4 ? Util.randomRange(0, 7) : 0;
                            
                            return false;
                        }
                        else if (this.state == 8)
                        {
                            if (Util.intersects(this.posX, this.posY - this.getStat(6) / 2, this.height + this.getStat(6), pX, pY - pH / 2, pH))
                            {
                                int dx = this.posX - pX;
                                int dy = this.posY + this.height / 2 - pY;

                                int facing;

                                // dx and dy point from the player to the monster. One axis wins
                                // when it is more than three times the other, otherwise a diagonal
                                // is chosen; for example dx = -10 and dy = -40 give 30 < 40 with
                                // dy < 0, so the facing is 2.
                                if (Math.abs(dx) * 3 < Math.abs(dy))
                                {
                                    if (dy < 0)
                                    {
                                        facing = 2;
                                    }
                                    else
                                    {
                                        facing = 6;
                                    }
                                }
                                else if (Math.abs(dy) * 3 < Math.abs(dx))
                                {
                                    if (dx < 0)
                                    {
                                        facing = 4;
                                    }
                                    else
                                    {
                                        facing = 0;
                                    }
                                }
                                else if (dx > 0 && dy > 0)
                                {
                                    facing = 7;
                                }
                                else if (dx > 0 && dy < 0)
                                {
                                    facing = 1;
                                }
                                else if (dx < 0 && dy > 0)
                                {
                                    facing = 5;
                                }
                                else
                                {
                                    facing = 3;
                                }

                                this.timer = facing;
                                this.startAim(this.timer);
                                return false;
                            }

                            --this.timer;

                            // When the detour ends, ringDirection advances so the next chase aims
                            // at a different spot around the player.
                            if (this.timer < 0)
                            {
                                this.state = 0;
                                this.ringDirection = (this.ringDirection + 1) % 8;
                            }

                            if (super.advance())
                            {
                                return true;
                            }

                            // Blocked during a detour, the monster turns one direction step and
                            // tries again next tick.
                            this.moveType = (this.moveType + 1) % 8;
                            return false;
                        }
                        else
                        {
                            // Far off screen, a monster with a negative scriptPos despawns to
                            // state 5, while one in state 0 goes back to wandering with timer 0,
                            // so its first leg ends at once.
                            if (isOffscreen(this.posX - 32 - World.viewX, this.posY - 32 - World.viewY, 64, 64))
                            {
                                if (this.scriptPos < 0)
                                {
                                    this.state = 5;
                                    return false;
                                }

                                if (this.state == 0)
                                {
                                    this.state = 14;

                                    this.timer = 0;

                                    this.variant = 1 + Util.randomRange(0, 2) * 3;

                                    this.moveType = this.variant == 4 ? Util.randomRange(0, 7) : 0;
                                    
                                    return false;
                                }
                            }

                            if (this.state == 14)
                            {
                                // Wandering stops when the monster is hurt or when the player is
                                // within stat 8 steps.
                                if (this.getStat(1) < this.getStat(9) || Util.intersects(this.posX, this.posY - (this.getStat(8) * this.speed + this.height) / 2, this.getStat(8) * this.speed, GameMain.player.posX, GameMain.player.posY, GameMain.player.height))
                                {
                                    this.state = 0;
                                    return false;
                                }

                                // A leg ends when the step is blocked or timer runs out; timer--
                                // only runs after a successful step.
                                if (!super.advance() || this.timer-- <= 0)
                                {
                                    // Adding 1 or 7 turns one direction step either way, and
                                    // adding 4 reverses.
                                    this.moveType = (this.moveType + this.variant) % 8;

                                    // Variant 4 walks stat 8 / speed steps, the others a random
                                    // 0..stat 8 / 2 / speed; with stat 8 = 64 and speed 8 that is
                                    // 8, or 0..4.
                                    this.timer = this.variant == 4 ? this.getStat(8) / this.speed : Util.randomRange(0, this.getStat(8) / 2 / this.speed);

                                    return false;
                                }

                                return true;
                            }
                            else
                            {
                                // ringDirection places the target on a ring around the player. For
                                // example, 0 gives an x offset of -16 and a y offset of 0, 4 gives
                                // +16 and 0, and 2 gives 0 and +8. This lets several chasers
                                // spread out.
                                int dx = pX - this.posX + (2 - Math.abs(this.ringDirection - 4)) * 8;
                                int dy = pY - this.posY - 4 + (2 - Math.abs((this.ringDirection + 2) % 8 - 4)) * 4;
                                // Directions: 0 is toward negative x, 4 toward positive x, 2
                                // toward positive y, 6 toward negative y, and the odd values are
                                // the diagonals between them.
                                this.setMoveType(dx > 0 ? (dy == 0 ? 4 : (dy > 0 ? 3 : 5)) : (dx == 0 ? (dy == 0 ? -1 : (dy > 0 ? 2 : 6)) : (dy == 0 ? 0 : (dy > 0 ? 1 : 7))));
                                int spd = this.speed;
                                int d;

                                // Caps this step's speed at |dx| and at 2 * |dy|, skipping zero
                                // distances; speed 16 with dx = 5 and dy = 10 steps at 5.
                                if (this.speed > (d = Math.abs(dx)) && d > 0)
                                {
                                    this.speed = d;
                                }

                                if (this.speed > (d = Math.abs(dy) * 2) && d > 0)
                                {
                                    this.speed = d;
                                }

                                // Speed 1 on a direction other than 0 or 4 becomes speed 2
                                // straight along y: directions 1..3 map to 2 and 5..7 to 6.
                                if (this.speed == 1 && this.moveType % 4 != 0)
                                {
                                    this.speed = 2;
                                    this.setMoveType(this.moveType / 4 * 4 + 2);
                                }

                                boolean moved = super.advance();
                                // The speed is restored right after the step, so the cap lasts
                                // only this tick.
                                this.speed = spd;

                                if (Util.intersects(this.posX, this.posY - this.getStat(6) / 2, this.height + this.getStat(6), pX, pY - pH / 2, pH))
                                {
                                    dx = this.posX - pX;
                                    dy = this.posY + this.height / 2 - pY;
                                    int facing;

                                    // Same facing rule as in the detour state above.
                                    if (Math.abs(dx) * 3 < Math.abs(dy))
                                    {
                                        if (dy < 0)
                                        {
                                            facing = 2;
                                        }
                                        else
                                        {
                                            facing = 6;
                                        }
                                    }
                                    else if (Math.abs(dy) * 3 < Math.abs(dx))
                                    {
                                        if (dx < 0)
                                        {
                                            facing = 4;
                                        }
                                        else
                                        {
                                            facing = 0;
                                        }
                                    }
                                    else if (dx > 0 && dy > 0)
                                    {
                                        facing = 7;
                                    }
                                    else if (dx > 0 && dy < 0)
                                    {
                                        facing = 1;
                                    }
                                    else if (dx < 0 && dy > 0)
                                    {
                                        facing = 5;
                                    }
                                    else
                                    {
                                        facing = 3;
                                    }

                                    this.timer = facing;
                                    this.startAim(this.timer);
                                    return false;
                                }
                                else
                                {
                                    if (!moved)
                                    {
                                        // Blocked while chasing: the lines x - 3y and x + 3y
                                        // through the player split the plane into four sectors,
                                        // and the monster's sector picks axis direction 6, 4, 0 or
                                        // 2, followed for 16 ticks in state 8.
                                        int turn = this.posX - 3 * (this.posY + this.height / 2) < pX - 3 * pY ? (this.posX + 3 * (this.posY + this.height / 2) > pX + 3 * pY ? 6 : 4) : (this.posX + 3 * (this.posY + this.height / 2) > pX + 3 * pY ? 0 : 2);
                                        this.turnTo(turn * 5 + 1);
                                        this.timer = 16;
                                        this.state = 8;
                                    }

                                    return moved;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            return super.advance();
        }
    }

    /**
     * True when the box lies more than 70 units outside the 240 by 274 view on any side; for
     * example x = -140 with w = 64 gives -76 < -70.
     */
    private static boolean isOffscreen(int x, int y, int w, int h)
    {
        return
            x + w < -70 ||
            x > 240 + 70 ||
            y + h < -70 ||
            y > 274 + 70;
    }

    /**
     * In states 15 and 16 only Sprites set 16 is drawn at the monster's middle, and animTick moves
     * on per drawn frame; otherwise a bar is drawn above the monster and then the Mover sprite.
     */
    public final void draw(Graphics g, int cx, int cy)
    {
        if (this.state == 15)
        {
            Sprites.draw(g, 16, 0, this.animTick, this.posX - cx, this.posY - cy + this.height / 2, 0);
            
            ++this.animTick;
            return;
        }

        if (this.state == 16)
        {
            // blink while fading out
            if (this.timer % 4 < 2)
            {
                Sprites.draw(g, 16, 0, this.animTick, this.posX - cx, this.posY - cy + this.height / 2, 0);

                ++this.animTick;
            }

            return;
        }

        // The clip matches the 240 by 274 view that isOffscreen measures from.
        g.setClip(0, 0, 240, 274);
        g.setColor(0);
        int barOffset = 44;

        // barOffset is how far above posY the bar sits; animSets 26, 27 and 29 use other heights.
        if (this.animSet == 27 || this.animSet == 26)
        {
            barOffset = 30;
        }
        else if (this.animSet == 29)
        {
            barOffset = 60;
        }

        // The outline covers 22 by 4 pixels around a 20 by 2 fill.
        g.drawRect(this.posX - cx - 10 - 1, this.posY - cy - barOffset - 1, 21, 3);
        // The bar is red below half of slot 9 and green otherwise.
        g.setColor(this.getStat(1) * 2 < this.getStat(9) ? 0xFF0000 : 0x00FF00);
        // The fill width follows slot 1 over slot 9: 30 of 60 gives 10 of 20 pixels.
        g.fillRect(this.posX - cx - 10, this.posY - cy - barOffset, 20 * this.getStat(1) / this.getStat(9), 2);
        super.draw(g, cx, cy);
    }
}
