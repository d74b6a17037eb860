/*
 * Moves, draws and scripts an object on an isometric tile map. advance turns moveType, or the
 * waypoint of state 9, into one step: measureFree asks World.blockAt how much room there is, the
 * subclass's scanDistance may shorten it, and onStepDone, onStepBlocked or onIdle is told the
 * outcome before posX and posY change. runScript reads opcodes from the shared
 * Game.scripts[Game.scriptIndex] starting at scriptPos, and they change this object's fields and
 * globals in Game, GameMain and Input. writeState and readState save and load a fixed 17-byte
 * record. draw renders through Sprites and moves animTick on only while GameMain.state is at most
 * 3.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Mover {
  /**
   * Holds what Sprites.draw returned. It is cleared by setFacing and by script opcode 26.
   */
  protected boolean animDone;
  protected int posX;
  protected int posY;
  protected int height;
  /**
   * The most pixels measureFree reports for one step. It is saved as one signed byte.
   */
  protected int speed = 4;
  /**
   * Starts at -1, before any setFacing or turnTo. setFacing uses it as an index into
   * Sprites.frameInfo.
   */
  protected int direction = -1;
  protected int animTick;
  protected int animSet;
  protected int moveType;
  protected int state;
  /**
   * An offset into Game.scripts[Game.scriptIndex], or -1 for no script. Only opcodes 5 and 12
   * change it.
   */
  protected int scriptPos = -1;

  public int getStateSize() {
    // Must equal the bytes writeState writes: 4 single bytes, 4 for animTick, 3 single bytes, and
    // 3 two-byte values, giving 17.
    return 17;
  }

  public boolean isSolid() {
    return false;
  }

  public final int getPosX() {
    return posX;
  }

  public final int getPosY() {
    return posY;
  }

  public final int getCenterY() {
    // Integer division, so a height of 15 gives posY + 7. probeDistance and opcodes 25 and 26 use
    // the same centre point.
    return posY + height / 2;
  }

  public final int getHeight() {
    return height;
  }

  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  /**
   * Writes 17 bytes in this order: direction, animDone, animSet, moveType, animTick (four bytes,
   * high first), height, speed, state, then scriptPos, posX and posY as two bytes each.
   * readState must read them in the same order.
   */
  public int writeState(byte[] buf, int pos) {
    // Each cast keeps only the low bits: one byte for the small fields and 16 bits for scriptPos,
    // posX and posY.
    buf[pos++] = (byte) direction;
    buf[pos++] = (byte) (!animDone ? 0 : 1);
    buf[pos++] = (byte) animSet;
    buf[pos++] = (byte) moveType;
    // one tick less while the script is waiting on a countdown opcode (14)
    int tick = (scriptPos < 0 || Game.scripts[Game.scriptIndex][scriptPos] != 14 || Game.scripts[Game.scriptIndex][scriptPos + 1] < 0) ? animTick : animTick - 1;
    buf[pos++] = (byte) (tick >> 24);
    buf[pos++] = (byte) (tick >> 16);
    buf[pos++] = (byte) (tick >> 8);
    buf[pos++] = (byte) tick;
    buf[pos++] = (byte) height;
    buf[pos++] = (byte) speed;
    buf[pos++] = (byte) state;
    buf[pos++] = (byte) (scriptPos >> 8);
    buf[pos++] = (byte) scriptPos;
    buf[pos++] = (byte) (posX >> 8);
    buf[pos++] = (byte) posX;
    buf[pos++] = (byte) (posY >> 8);
    buf[pos++] = (byte) posY;
    return pos;
  }

  /**
   * Returns the offset just past the 17-byte record, so several records can be read one after
   * another from the same buffer.
   */
  public int readState(byte[] buf, int pos) {
    // Single bytes are sign-extended here, so a direction of -1, written as 0xFF, reads back as
    // -1. Values above 127 in animSet, moveType, speed or state come back negative.
    direction = buf[pos++];
    animDone = buf[pos++] != 0;
    animSet = buf[pos++];
    moveType = buf[pos++];
    animTick = Util.readInt(buf, pos);
    pos += 4;
    // Masked to 0..255, the same range setFacing gives height.
    height = buf[pos++] & 255;
    speed = buf[pos++];
    state = buf[pos++];
    scriptPos = Util.readShort(buf, pos);
    pos += 2;
    posX = Util.readShort(buf, pos);
    pos += 2;
    posY = Util.readShort(buf, pos);
    return pos + 2;
  }

  public void draw(Graphics g, int offsetX, int offsetY) {
    // animDone comes from what Sprites.draw returns, so it stays false after setFacing until the
    // next draw.
    animDone = Sprites.draw(g, animSet, direction, animTick, posX - offsetX, posY - offsetY, 0);
    // In other game states the frame is held, because animTick stays put.
    if (GameMain.state <= 3)
      ++animTick;
  }

  public abstract void changeHealth(int delta);

  public void setFacing(int animSet, int direction) {
    this.animSet = animSet;
    this.direction = direction;
    animDone = false;
    // direction must be a valid index here, and a direction of -1 throws
    // ArrayIndexOutOfBoundsException. Unlike turnTo, this leaves animTick unchanged.
    height = Sprites.frameInfo[this.animSet][this.direction][2] & 255;
  }

  public final void setMoveType(int type) {
    moveType = type;
  }

  public int getStat(int stat) {
    // Returns -1 by default, so opcode 15, which tests stat 1 > 0, never waits here.
    return -1;
  }

  public void setStat(int stat, int value) {
  }

  public boolean advance() {
    // Returns without moving and without calling any hook.
    if (state == 10)
      return false;
    // Picks the direction from the signs of the offset. A zero offset gives -1, which ends in
    // onIdle.
    if (state == 9) {
      // head toward the waypoint stored after the current script position
      int toX = Game.readScriptShort(scriptPos + 1) - posX;
      int toY = Game.readScriptShort(scriptPos + 3) - posY;
      // Directions: 0 is -x, 2 is +y, 4 is +x, 6 is -y, and odd values are the diagonals between
      // them. For example, toX = 5 and toY = -3 gives 5, and toX = 0 and toY = 4 gives 2.
      setMoveType(toX > 0 ? toY == 0 ? 4 : toY > 0 ? 3 : 5
          : toX == 0 ? toY == 0 ? -1 : toY > 0 ? 2 : 6 : toY == 0 ? 0 : toY > 0 ? 1 : 7);
    }
    int dx = 0;
    int dy = 0;
    switch (moveType) {
      case 0: {
        // For a straight move, both neighbouring diagonals are measured. If exactly one has half
        // its room above zero, the object slides a fixed 2 px across and 1 px along it. Otherwise
        // the step is the smaller of all three directions.
        int lo = measureFree(7);
        int ro = measureFree(1);
        if (lo / 2 <= 0) {
          if (ro / 2 > 0) {
            if (scanDistance(ro, 1) > 0) {
              dy = 1;
              dx = -2;
              onStepDone(1);
            } else
              onStepBlocked(1);
            break;
          }
        } else if (ro / 2 <= 0) {
          if (scanDistance(lo, 7) > 0) {
            dy = -1;
            dx = -2;
            onStepDone(7);
          } else
            onStepBlocked(7);
          break;
        }
        // Reached when both diagonals are open or both are blocked. If the minimum is already 0 or
        // less, measureFree(0) is skipped.
        lo = Math.min(lo, ro);
        if (lo > 0)
          lo = Math.min(lo, measureFree(0));

        int step;
        if ((step = scanDistance(lo, 0)) > 0) {
          dx = -step;
          onStepDone(0);
        } else
          onStepBlocked(0);
        break;
      }
      case 1: {
        int step;
        if ((step = scanDistance(measureFree(moveType), 1)) > 0) {
          // A diagonal moves y half as far as x, so a step of 4 gives dx -4 and dy 2, and a step
          // of 3 gives dy 1.
          dy = step / 2;
          dx = -step;
          onStepDone(1);
        } else
          onStepBlocked(1);
        break;
      }
      case 2: {
        int ro = measureFree(1);
        int up = measureFree(3);
        if (ro / 2 <= 0) {
          if (up / 2 > 0) {
            if (scanDistance(up, 3) <= 0) {
              onStepBlocked(3);
            } else {
              dy = 1;
              dx = 2;
              onStepDone(3);
            }
            break;
          }
        } else if (up / 2 <= 0) {
          if (scanDistance(ro, 1) <= 0) {
            onStepBlocked(1);
          } else {
            dy = 1;
            dx = -2;
            onStepDone(1);
          }
          break;
        }
        ro = Math.min(ro, up);
        if (ro > 0)
          ro = Math.min(ro, measureFree(2));

        // A vertical move is halved, so speed 4 moves 2 px in y.
        int step = scanDistance(ro, 2) / 2;
        if (step <= 0)
          onStepBlocked(2);
        else {
          dy = step;
          onStepDone(2);
        }
        break;
      }
      case 3: {
        int step;
        if ((step = scanDistance(measureFree(moveType), 3)) > 0) {
          dy = step / 2;
          dx = step;
          onStepDone(3);
        } else
          onStepBlocked(3);
        break;
      }
      case 4: {
        int lo = measureFree(5);
        int ro = measureFree(3);
        if (lo / 2 <= 0) {
          if (ro / 2 > 0) {
            if (scanDistance(ro, 3) > 0) {
              dy = 1;
              dx = 2;
              onStepDone(3);
            } else
              onStepBlocked(3);
            break;
          }
        } else if (ro / 2 <= 0) {
          if (scanDistance(lo, 5) > 0) {
            dy = -1;
            dx = 2;
            onStepDone(5);
          } else
            onStepBlocked(5);
          break;
        }
        lo = Math.min(lo, ro);
        if (lo > 0)
          lo = Math.min(lo, measureFree(4));

        int step = scanDistance(lo, 4);
        if (step <= 0)
          onStepBlocked(4);
        else {
          dx = step;
          onStepDone(4);
        }
        break;
      }
      case 5: {
        int step;
        if ((step = scanDistance(measureFree(moveType), 5)) > 0) {
          // Java division truncates, so -step / 2 for a step of 3 is -1.
          dy = -step / 2;
          dx = step;
          onStepDone(5);
        } else
          onStepBlocked(5);
        break;
      }
      case 6: {
        int lo = measureFree(7);
        int ro = measureFree(5);
        if (lo / 2 <= 0) {
          if (ro / 2 > 0) {
            if (scanDistance(ro, 5) <= 0) {
              onStepBlocked(5);
            } else {
              dy = -1;
              dx = 2;
              onStepDone(5);
            }
            break;
          }
        } else if (ro / 2 <= 0) {
          if (scanDistance(lo, 7) <= 0) {
            onStepBlocked(7);
          } else {
            dy = -1;
            dx = -2;
            onStepDone(7);
          }
          break;
        }
        lo = Math.min(lo, ro);
        if (lo > 0)
          lo = Math.min(lo, measureFree(6));

        int step = scanDistance(lo, 6) / 2;
        if (step <= 0)
          onStepBlocked(6);
        else {
          dy = -step;
          onStepDone(6);
        }
        break;
      }
      case 7: {
        int step;
        if ((step = scanDistance(measureFree(moveType), 7)) > 0) {
          dy = -step / 2;
          dx = -step;
          onStepDone(7);
        } else
          onStepBlocked(7);
        break;
      }
      default:
        onIdle();
    }

    // The position changes only after the hook has run, so onStepDone and onStepBlocked see the
    // old coordinates.
    posX += dx;
    posY += dy;
    // Returns false when blocked or idle, including when scanDistance returned 0 or less.
    return dx != 0 || dy != 0;
  }

  protected abstract void onStepDone(int dir);

  protected abstract void onStepBlocked(int dir);

  protected abstract int scanDistance(int distance, int dir);

  protected abstract void onIdle();

  protected void turnTo(int direction) {
    // animTick resets only on a real change, so calling again with the same direction keeps the
    // animation running.
    if (this.direction != direction) {
      this.direction = direction;
      animTick = 0;
    }
  }

  // Free space toward the given direction on the isometric tile grid; -1 for an unknown direction.
  protected final int measureFree(int direction) {
    int snappedX;
    int snappedY;
    int limit;
    // Returns speed when the cells ahead are free (blockAt at or below zero); otherwise it
    // returns the distance left before the blocking cell. Java division truncates toward zero, so
    // negative numerators round up.
    switch (direction) {
      case 0:
        // snappedX and snappedY are the tile column and row found from the position, using cells
        // 32 units wide and shifted by World.rows.
        snappedX = (posX + 2 * posY - (World.rows + 1) * 16) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + (posY + height) * 2 - 1) / 32;
        if (World.blockAt(snappedX - 1, snappedY + 1, false) <= 0 && World.blockAt(snappedX, snappedY + 1, true) <= 0) {
          return speed;
        } else {
          limit = (World.rows + snappedX - snappedY) * 16;
          // The result can be 0 or negative, and advance treats any value whose half is 0 or less
          // as blocked.
          return posX - height - limit + Math.abs(posY - (snappedX + snappedY + 1) * 8 + height / 2) * 2;
        }
      case 1:
        snappedX = (posX - height + 2 * (posY + height / 2) - (World.rows + 1) * 16) / 32;
        snappedY = ((World.rows + 1) * 16 - (posX - height) + (posY + height / 2) * 2 - 1) / 32;
        // For diagonals, limit is the offset inside the current cell, halved. Cells are only
        // checked when it is below speed.
        limit = (posX - 2 * (posY + height) + (World.rows - 1) * 16) % 32 / 2;
        if (limit < speed) {
          // When the cell index found from the foot (posY + height) is past snappedX, the body
          // spans two cells, so four cells are tested instead of two.
          if ((posX + 2 * (posY + height) - (World.rows + 1) * 16 - 1) / 32 - snappedX > 0)
            if (World.blockAt(snappedX, snappedY + 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY + 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY + 1, true) <= 0 && World.blockAt(snappedX + 2, snappedY + 1, true) <= 0)
              return speed;
            else
              return limit;
          if (World.blockAt(snappedX, snappedY + 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY + 1, true) <= 0)
            return speed;
          else
            return limit;
        } else
          return speed;
      case 2:
        snappedX = (posX + 2 * (posY + height) - (World.rows + 1) * 16 - 1) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + (posY + height) * 2 - 1) / 32;
        if (World.blockAt(snappedX + 1, snappedY + 1, false) <= 0 && World.blockAt(snappedX + 2, snappedY + 1, true) <= 0) {
          return speed;
        } else {
          limit = (World.rows + 1 + snappedX - snappedY) * 16;
          int rowY = (snappedX + snappedY + 2) * 8;
          return (rowY - posY - height) * 2 + Math.abs(posX - limit);
        }
      case 3:
        snappedX = (posX + 2 * (posY + height) - (World.rows + 1) * 16 - 1) / 32;
        snappedY = ((World.rows + 1) * 16 - (posX + height) + (posY + height / 2) * 2) / 32;
        limit = ((World.rows + World.columns * 2 + 1) * 16 - posX - 2 * (posY + height)) % 32 / 2;
        if (limit < speed) {
          if (((World.rows + 1) * 16 - posX + (posY + height) * 2 - 1) / 32 - snappedY > 0)
            if (World.blockAt(snappedX + 2, snappedY, true) <= 0 && World.blockAt(snappedX + 2, snappedY + 1, true) <= 0 && World.blockAt(snappedX + 1, snappedY, false) <= 0 && World.blockAt(snappedX + 1, snappedY + 1, false) <= 0)
              return speed;
            else
              return limit;
          if (World.blockAt(snappedX + 2, snappedY, true) <= 0 && World.blockAt(snappedX + 1, snappedY, false) <= 0)
            return speed;
          else
            return limit;
        } else
          return speed;
      case 4:
        snappedX = (posX + 2 * (posY + height) - (World.rows + 1) * 16 - 1) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + posY * 2) / 32;
        if (World.blockAt(snappedX + 1, snappedY - 1, false) <= 0 && World.blockAt(snappedX + 2, snappedY - 1, true) <= 0) {
          return speed;
        } else {
          limit = (World.rows + 2 + snappedX - snappedY) * 16;
          return limit - posX - height + Math.abs(posY - (snappedX + snappedY + 1) * 8 + height / 2) * 2;
        }
      case 5:
        snappedX = (posX + 2 * posY - (World.rows + 1) * 16) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + posY * 2) / 32;
        limit = ((World.rows + 1) * 16 - posX + 2 * posY) % 32 / 2;
        if (limit < speed) {
          if ((posX + 2 * (posY + height) - (World.rows + 1) * 16 - 1) / 32 - snappedX > 0)
            if (World.blockAt(snappedX, snappedY - 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY - 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY - 1, true) <= 0 && World.blockAt(snappedX + 2, snappedY - 1, true) <= 0)
              return speed;
            else
              return limit;
          if (World.blockAt(snappedX, snappedY - 1, false) <= 0 && World.blockAt(snappedX + 1, snappedY - 1, true) <= 0)
            return speed;
          else
            return limit;
        } else
          return speed;
      case 6:
        snappedX = (posX + 2 * posY - (World.rows + 1) * 16) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + posY * 2) / 32;
        if (World.blockAt(snappedX - 1, snappedY - 1, false) <= 0 && World.blockAt(snappedX, snappedY - 1, true) <= 0) {
          return speed;
        } else {
          limit = (World.rows + 1 + snappedX - snappedY) * 16;
          int rowY = (snappedX + snappedY) * 8;
          return (posY - rowY) * 2 + Math.abs(posX - limit);
        }
      case 7:
        snappedX = (posX + 2 * posY - (World.rows + 1) * 16) / 32;
        snappedY = ((World.rows + 1) * 16 - posX + posY * 2) / 32;
        limit = (posX + 2 * posY - (World.rows + 1) * 16) % 32 / 2;
        if (limit < speed) {
          if (((World.rows + 1) * 16 - posX + (posY + height) * 2 - 1) / 32 - snappedY > 0)
            if (World.blockAt(snappedX, snappedY, true) <= 0 && World.blockAt(snappedX, snappedY + 1, true) <= 0 && World.blockAt(snappedX - 1, snappedY, false) <= 0 && World.blockAt(snappedX - 1, snappedY + 1, false) <= 0)
              return speed;
            else
              return limit;
          if (World.blockAt(snappedX, snappedY, true) <= 0 && World.blockAt(snappedX - 1, snappedY, false) <= 0)
            return speed;
          else
            return limit;
        } else
          return speed;
    }
    // advance only passes 0..7, so this value comes back only from other callers.
    return -1;
  }

  // Shortens the distance in steps of 2 until the probe point no longer overlaps the given circle.
  protected final int probeDistance(int distance, int dir, int targetX, int targetY, int targetRadius) {
    int stepBack = 0;

    do {
      distance -= stepBack;
      int probeX = posX;
      // The probe starts at the centre and moves like advance: the full distance in x, and half of
      // it in y for diagonal and vertical directions.
      int probeY = posY + height / 2;
      switch (dir) {
        case 0:
          probeX -= distance;
          break;
        case 1:
          probeX -= distance;
          probeY += distance / 2;
          break;
        case 2:
          probeY += distance / 2;
          break;
        case 3:
          probeX += distance;
          probeY += distance / 2;
          break;
        case 4:
          probeX += distance;
          break;
        case 5:
          probeX += distance;
          probeY -= distance / 2;
          break;
        case 6:
          probeY -= distance / 2;
          break;
        case 7:
          probeX -= distance;
          probeY -= distance / 2;
      }

      // height serves as the probe's radius. Each overlap takes 2 off on the next pass: a distance
      // of 6 that overlaps at 6 and 4 but not at 2 returns 2.
      stepBack = Util.intersects(probeX, probeY, height, targetX, targetY, targetRadius) ? 2 : 0;
    } while (stepBack != 0);

    return distance + stepBack;
  }

  // Runs the script opcodes from scriptPos until one of them stops it.
  protected final void runScript(boolean checkPosition) {
    // With no script, nothing runs.
    if (scriptPos < 0)
      return;
    // pc is local, so a run stopped at a waiting opcode starts again from scriptPos on the next
    // call and repeats the opcodes before it. Lasting progress is saved only through opcode 5.
    int pc = scriptPos;

    run:
    while (true) {
      // Each opcode byte is followed by its operands, and two-byte values are read with
      // readScriptShort. Opcode 4 and any unknown opcode end the run.
      switch (Game.scripts[Game.scriptIndex][pc++]) {
        case 0:
          // Waits until the position matches the operand x and y exactly, but only when
          // checkPosition is set.
          if (checkPosition && (posX != Game.readScriptShort(pc) || posY != Game.readScriptShort(pc + 2)))
            break run;
          pc += 4;
          break;
        case 1:
          state = Game.scripts[Game.scriptIndex][pc++];
          break;
        case 2:
          setFacing(Game.scripts[Game.scriptIndex][pc++], 0);
          break;
        case 3:
          // Tests a 64-by-64 box around the position in view coordinates. Opcode 3 waits until the
          // box is on screen, and opcode 8 waits until it is off.
          if (!Sprites.isOnScreen(posX - 32 - World.viewX, posY - 32 - World.viewY, 64, 64))
            break run;
          break;
        case 4:
        default:
          break run;
        case 5:
          scriptPos = Game.readScriptShort(pc);
          pc += 2;
          break;
        case 6:
          setStat(9, Game.readScriptShort(pc));
          setStat(1, getStat(9));
          pc += 2;
          break;
        case 7:
          Game.focusMover = this;
          break;
        case 8:
          if (Sprites.isOnScreen(posX - 32 - World.viewX, posY - 32 - World.viewY, 64, 64))
            break run;
          break;
        case 9:
          GameMain.state = Game.scripts[Game.scriptIndex][pc++];
          break;
        case 10:
          Game.dialogueLine = Game.readScriptShort(pc);
          pc += 2;
          break;
        case 11:
          // Writes the operand byte into the shared script at the given address + 1, so the change
          // lasts for every later run.
          Game.scripts[Game.scriptIndex][Game.readScriptShort(pc) + 1] = Game.scripts[Game.scriptIndex][pc + 2];
          pc += 3;
          break;
        case 12:
          scriptPos = -1;
          break;
        case 13:
          // Waits until the centre sits exactly on World.viewX + 120, World.viewY + 137. Opcodes
          // 21 and 25 use the same point.
          if (posX != World.viewX + 120 || posY + height / 2 != World.viewY + 137)
            break run;
          break;
        case 14:
          // The count lives in the script byte itself. A count of 3 goes to 2 and waits, then 1
          // and waits, then 0 and passes on the third call. A count of 0 passes at once, and a
          // negative count is never decremented, so it always waits.
          if (Game.scripts[Game.scriptIndex][pc] > 0)
            Game.scripts[Game.scriptIndex][pc]--;
          if (Game.scripts[Game.scriptIndex][pc] != 0)
            break run;
          ++pc;
          break;
        case 15:
          if (getStat(1) > 0)
            break run;
          break;
        case 16:
          posX = Game.readScriptShort(pc);
          pc += 2;
          break;
        case 17:
          posY = Game.readScriptShort(pc);
          pc += 2;
          break;
        case 18:
          // Needs action 7 while GameMain.state is 1, and then a circle in front of the player.
          // For example, with height 20, size 12 and facing 4, the sum is 32, so offsetX is 16,
          // offsetY is 0 and the radius is 16. A hit sets action to -1 and starts the hold;
          // anything else waits.
          if (Input.action == 7 && GameMain.state == 1) {
            int facing = GameMain.player.getFacing();
            int playerX = GameMain.player.getPosX();
            int playerY = GameMain.player.getPosY() + (GameMain.player.getHeight() - GameMain.player.size) / 4;
            int offsetX = (2 - Math.abs(facing - 4)) * (GameMain.player.getHeight() + GameMain.player.size) / 4;
            int offsetY = (2 - Math.abs((facing + 2) % 8 - 4)) * (GameMain.player.getHeight() + GameMain.player.size) / 8;
            int radius = (GameMain.player.getHeight() + GameMain.player.size) / 2;
            if (Util.intersects(playerX + offsetX, playerY + offsetY, radius, posX, posY, height)) {
              Input.action = -1;
              GameMain.player.startHold();
            } else
              break run;
          } else
            break run;
          break;
        case 19:
          turnTo(Game.scripts[Game.scriptIndex][pc++]);
          break;
        case 20:
          GameMain.player.state = Game.scripts[Game.scriptIndex][pc++];
          break;
        case 21:
          if (GameMain.state != 1 || !Util.intersects(posX, posY, height, World.viewX + 120, World.viewY + 137, 0))
            break run;
          break;
        case 22:
          // pc restarts at 0 in the new table. scriptPos is left as it is, so the next call starts
          // at that offset in the new table.
          Game.scriptIndex = Game.scripts[Game.scriptIndex][pc];
          pc = 0;
          break;
        case 23: {
          int value = Game.getVariable(Game.scripts[Game.scriptIndex][pc++]);
          byte expected = Game.scripts[Game.scriptIndex][pc++];
          // On a match, only the skip-length byte is passed over. Otherwise pc jumps that many
          // bytes past it: with pc at 20 and a length byte of 5, a match goes to 21 and a mismatch
          // to 26.
          if (value == expected)
            ++pc;
          else
            pc += Game.scripts[Game.scriptIndex][pc] + 1;
          break;
        }
        case 24:
          // The flag index is masked to 0..255, and the run waits until that flag equals 1.
          if (Game.getFlag(Game.scripts[Game.scriptIndex][pc++] & 255) != 1)
            break run;
          break;
        case 25:
          // The operand is masked to 0..255 and squared. An operand of 40 waits while the squared
          // distance is 1600 or less.
          if (Util.distanceSquared(posX, posY + height / 2, World.viewX + 120, World.viewY + 137) > (Game.scripts[Game.scriptIndex][pc] & 255) * (Game.scripts[Game.scriptIndex][pc] & 255))
            ++pc;
          else
            break run;
          break;
        case 26: {
          int playerX = GameMain.player.getPosX();
          int playerHeight = GameMain.player.getHeight();
          int playerCenterY = GameMain.player.getPosY() + playerHeight / 2;
          int offsetX = posX - playerX;
          int offsetY = posY + height / 2 - playerCenterY;
          int facing;
          // Mostly vertical when |offsetX| * 3 < |offsetY|. For example, offsetX 2 and offsetY -10
          // gives 6 < 10, so facing is 2. The reverse test picks 4 or 0, and the rest fall into
          // the diagonals.
          if (Math.abs(offsetX) * 3 < Math.abs(offsetY))
            facing = offsetY < 0 ? 2 : 6;
          else if (Math.abs(offsetY) * 3 < Math.abs(offsetX))
            facing = offsetX < 0 ? 4 : 0;
          else if (offsetX <= 0 || offsetY <= 0) {
            if (offsetX > 0 && offsetY < 0) {
              facing = 1;
            } else if (offsetX < 0 && offsetY > 0)
              facing = 5;
            else
              facing = 3;
          } else
            facing = 7;
          state = 1;
          animDone = false;
          turnTo(5 * facing + 2);
          Game.interaction.topic = Game.scripts[Game.scriptIndex][pc++];
          Game.interaction.facing = facing;
          break;
        }
        case 27:
          // Waits when the random value is at most the operand, so a larger operand waits more
          // often.
          if (Util.randomRange(0, 99) <= Game.scripts[Game.scriptIndex][pc++])
            break run;
          break;
        case 28:
          if (Game.interaction.topic != Game.scripts[Game.scriptIndex][pc++])
            break run;
          break;
        case 29:
          ((Actor) this).activate(999, Game.scripts[Game.scriptIndex][pc++], Game.scripts[Game.scriptIndex][pc++],
              Game.interaction.posX, Game.interaction.posY,
              (Game.interaction.facing + 8 + Game.scripts[Game.scriptIndex][pc++]) % 8);
          break;
        case 30:
          Game.interaction.topic = 0;
          Game.interaction.facing = 0;
          break;
        case 31: {
          byte itemId = Game.scripts[Game.scriptIndex][pc++];
          // The count is masked to 0..255. The run waits until the player has the item in that
          // count.
          int count = Game.scripts[Game.scriptIndex][pc++] & 255;
          if (!GameMain.player.hasItem(itemId, count))
            break run;
          break;
        }
        case 32:
          // This is the last case, so when confirmed it falls out of the switch and the loop goes
          // on to the next opcode.
          if (!Input.confirmed)
            break run;
      }
    }
  }
}
