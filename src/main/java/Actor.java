/*
 * Actor is a timed effect entity built on Mover. activate loads its stats from a row of typeTable,
 * advance runs one tick of its type's behaviour and damages entities on the other side, and draw
 * renders it and steps its animation counter. The timer field carries the life cycle: a positive
 * value counts down active ticks, -1 waits for the current animation to finish, and 0 means idle,
 * moved to 9999 and not drawn. Types 5, 6 and 3 have their own branches in advance, and the others
 * call Mover's advance while their timer is positive. writeState, readState and getStateSize must
 * agree on one byte layout.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor
  extends Mover
{
  /**
   * Writes tag byte 4, then Mover's state, then nine bytes of Actor fields, and returns the
   * position after the last byte.
   */
  public final int writeState(byte[] buffer, int pos)
  {
    buffer[(pos++)] = 4;
    pos = super.writeState(buffer, pos);
    
    buffer[(pos++)] = (byte)this.hitAnim;
    // power, areaSize and timer are stored as 16 bits, high byte first, so larger values are
    // truncated.
    buffer[(pos++)] = (byte)(this.power >> 8);
    buffer[(pos++)] = (byte)this.power;
    buffer[(pos++)] = (byte)(this.areaSize >> 8);
    buffer[(pos++)] = (byte)this.areaSize;
    buffer[(pos++)] = (byte)(this.timer >> 8);
    buffer[(pos++)] = (byte)this.timer;
    buffer[(pos++)] = (byte)(this.friendly ? 1 : 0);
    buffer[(pos++)] = (byte)this.type;
    
    return pos;
  }
  
  public final int readState(byte[] buffer, int pos)
  {
    // No tag byte is read here, so the caller must already have consumed the 4 that writeState
    // puts in front of Mover's state.
    pos = super.readState(buffer, pos);
    this.hitAnim = buffer[(pos++)];
    
    this.power = Util.readShort(buffer, pos);
    pos += 2;
    this.areaSize = Util.readShort(buffer, pos);
    pos += 2;
    this.timer = Util.readShort(buffer, pos);
    pos += 2;
    
    this.friendly = (buffer[(pos++)] != 0);
    this.type = buffer[(pos++)];
    
    return pos;
  }
  
  public final int getStateSize()
  {
    // The tag byte, Mover's state, then hitAnim 1, power 2, areaSize 2, timer 2, friendly 1 and
    // type 1, which is 10 bytes beyond Mover's.
    return 1 + super.getStateSize() + 1 + 2 + 2 + 2 + 1 + 1;
  }
  
  /**
   * Thirteen bytes per kind, indexed by actorKind * 13. Offsets: 1 minimum level, 2 stat-6 cost, 3
   * type, 4 timer, 5 speed, 6-7 power base and per-level, 8 areaSize, 9 height, 10 animSet, 11
   * direction, 12 hitAnim.
   */
  public static byte[] typeTable = { 21, 10, 23, 2, -1, 2, 60, 0, 72, 0, 15, 0, 0, 21, 100, 10, 1, 30, 16, 8, 0, 32, 9, 21, 4, 7, 21, 10, 20, 2, -1, 2, 28, 0, 72, 0, 21, 8, 8, 21, 16, 15, 3, 100, 6, 20, 0, 16, 16, 20, 0, 0, 21, 20, 0, 5, 20, 8, -106, 0, 120, 16, 20, 0, 0, 21, 20, 18, 6, 20, 8, -56, 0, 120, 0, 20, 0, 0, 21, 60, 13, 7, 96, 2, 20, 0, 20, 9, 38, 0, 0, 21, 60, 7, 1, 30, 16, 4, 0, 12, 9, 21, 0, 3, 21, 60, 25, 6, 20, 10, -56, -106, 120, 0, 39, 0, 0, 21, 60, 3, 0, 12, 24, 10, 5, 0, 9, 19, 0, 0 };
  public int type;
  /**
   * Above 0 it counts down active ticks, -1 means waiting for the animation to end, and 0 means
   * idle.
   */
  private int timer;
  private int power;
  private int areaSize;
  private int hitAnim;
  /**
   * isSolid returns this side, and an entity is a target only when its isSolid differs from it.
   */
  private boolean friendly;
  
  public final void changeHealth(int delta) {}
  
  protected final void onIdle() {}
  
  protected final void onStepBlocked(int dir)
  {
    // Zeroing the timer ends the actor: the next advance moves it to 9999 and draw skips it.
    this.timer = 0;
  }
  
  protected final int scanDistance(int distance, int dir)
  {
    return distance;
  }
  
  protected final void onStepDone(int dir)
  {
    // A step in any direction other than moveType ends the actor the same way.
    if (dir != this.moveType) {
      this.timer = 0;
    }
  }
  
  public Actor(boolean friendly)
  {
    this.friendly = friendly;
  }
  
  /**
   * friendly stays false here.
   */
  public Actor() {}
  
  public final void draw(Graphics g, int screenX, int screenY)
  {
    // Idle actors draw nothing and do not step animTick.
    if (this.timer == 0) {
      return;
    }
    if (this.type == 6)
    {
      // Type 6 is drawn over every target whose stat 1 is positive, half its height plus one below
      // its position. Adding i to animTick staggers the frames between targets, and every fourth
      // tick each of these targets also gets changeHealth(-1).
      for (int i = 0; i < GameMain.entityCount; i++) {
        if ((GameMain.entities[i].isSolid() != this.friendly) && (GameMain.entities[i].getStat(1) > 0))
        {
          if (this.animTick % 4 == 0) {
            GameMain.entities[i].changeHealth(-1);
          }
          Sprites.draw(g, this.animSet, this.direction, this.animTick + i, GameMain.entities[i].posX - screenX, GameMain.entities[i].posY + GameMain.entities[i].height / 2 + 1 - screenY, 0);
        }
      }
      // Frame 20 clears effectRunning and marks the animation done, which lets advance deal the
      // final damage.
      if (this.animTick == 20) {
        GameMain.effectRunning = false;
        this.animDone = true;
      }
    }
    else if ((this.type == 0) || (this.type == 7) || (this.type == 1))
    {
      // moveType 0-2 (and -1) draw unflipped, 3-4 use flag 8192, 5 uses 24576 and 6-7 use 16384.
      // For 5 and above the sprite is also drawn 16 pixels higher.
      int flip = 0;
      if (this.moveType < 3) {
        flip = 0;
      } else if (this.moveType < 5) {
        flip = 8192;
      } else {
        flip = this.moveType == 5 ? 24576 : 16384;
        screenY += 16;
      }
      this.animDone = Sprites.draw(g, this.animSet, this.direction, this.animTick, this.posX - screenX, this.posY - screenY, flip);
    }
    else
    {
      this.animDone = Sprites.draw(g, this.animSet, this.direction, this.animTick, this.posX - screenX, this.posY - screenY, 0);
    }
    // The animation only moves on while GameMain.state is 3 or below.
    if (GameMain.state <= 3) {
      this.animTick += 1;
    }
  }
  
  public final boolean activate(int casterLevel, int actorKind, int level, int x, int y, int moveType)
  {
    // A friendly actor must be idle, the caster level must reach the kind's minimum, and the
    // player's stat 6 must cover the cost, which is then spent. An enemy actor only has to be
    // idle.
    if (this.friendly)
    {
      if (this.timer != 0) {
        return false;
      }
      // & 0xFF reads table bytes as 0-255.
      if (casterLevel < (typeTable[(actorKind * 13 + 1)] & 0xFF)) {
        return false;
      }
      if (typeTable[(actorKind * 13 + 2)] > GameMain.player.getStat(6)) {
        return false;
      }
      GameMain.player.addStat(6, -typeTable[(actorKind * 13 + 2)]);
      GameMain.player.startCast();
    }
    else if (this.timer != 0)
    {
      return false;
    }
    // Fields are read in table order from offset 3. For kind 4, i starts at 55 and gives type 5,
    // timer 20, speed 8 and power 150 (-106 read unsigned) plus 0 per level. With moveType 0 the
    // speed is then halved to 4.
    int i = actorKind * 13 + 3;
    this.type = typeTable[(i++)];
    // Type 2 starts at -1, so it skips the countdown and waits for its animation to finish.
    this.timer = (this.type == 2 ? -1 : typeTable[i] & 0xFF);
    i++;
    this.speed = typeTable[(i++)];
    // power = base + level * per-level, both read unsigned.
    this.power = ((typeTable[i] & 0xFF) + level * (typeTable[(i + 1)] & 0xFF));
    i += 2;
    this.areaSize = typeTable[(i++)];
    this.height = typeTable[(i++)];
    this.animSet = typeTable[(i++)];
    this.direction = typeTable[(i++)];
    this.hitAnim = typeTable[i];
    this.posX = x;
    this.posY = y;
    this.moveType = moveType;
    // Speed is halved except for type 3 or moveType 2 and 6.
    if ((this.type != 3) && (this.moveType != 6) && (this.moveType != 2)) {
      this.speed /= 2;
    }
    // For types 0 and 1, moveType 2 or 6 adds 2 to direction and any odd moveType adds 1, while 0
    // and 4 keep the table value.
    if ((this.type == 0) || (this.type == 1))
    {
      if (this.moveType % 2 == 0)
      {
        if (this.moveType % 4 == 2) {
          this.direction += 2;
        }
      }
      else {
        this.direction += 1;
      }
    }
    this.animTick = 0;
    this.animDone = false;
    return true;
  }
  
  public final boolean isSolid()
  {
    return this.friendly;
  }
  
  public final boolean advance()
  {
    // Every call on an idle actor moves it to 9999, 9999.
    if (this.timer == 0)
    {
      this.posX = 9999;
      this.posY = 9999;
    }
    int deltaX;
    int deltaY;
    if (this.type == 5)
    {
      if (this.timer > 0)
      {
        // Type 5 strikes once. On its first call it gathers up to four targets with positive stat
        // 1 that lie 17-223 across and 17-257 down from the view origin.
        int nEntities = 0;
        byte[] candidates = new byte[4];
        for (int i = 0; (i < GameMain.entityCount) && (nEntities < 4); i++) {
          if ((GameMain.entities[i].isSolid() != this.friendly) && (GameMain.entities[i].getStat(1) > 0) && (GameMain.entities[i].getPosX() - World.viewX > 16) && (GameMain.entities[i].getPosX() - World.viewX < 224) && (GameMain.entities[i].getPosY() - World.viewY > 16) && (GameMain.entities[i].getPosY() - World.viewY < 258)) {
            candidates[(nEntities++)] = ((byte)i);
          }
        }
        if (nEntities == 0)
        {
          this.posX = (GameMain.player.posX + 16);
          this.posY = (GameMain.player.posY + 16);
        }
        else
        {
          // One candidate is picked at random and takes power damage, and the actor moves onto it,
          // half its height plus one lower. With no candidate it is placed at the player's
          // position plus 16 on each axis.
          int picked = Util.randomRange(0, nEntities - 1);
          GameMain.entities[candidates[picked]].changeHealth(-this.power);
          this.posX = GameMain.entities[candidates[picked]].posX;
          this.posY = (GameMain.entities[candidates[picked]].posY + GameMain.entities[candidates[picked]].height / 2 + 1);
        }
        // From here, timer -1 waits until draw reports the animation done, and the next call then
        // idles the actor.
        this.timer = -1;
        this.animDone = false;
        this.animTick = 0;
        this.moveType = -1;
      }
      else if ((this.timer == -1) && (this.animDone))
      {
        this.timer = 0;
      }
      return false;
    }
    if (this.type == 6)
    {
      // Type 6 hides itself and sets effectRunning, leaving the per-target drawing to draw. Once
      // draw marks the animation done at frame 20, every target with positive stat 1 takes power
      // damage once.
      if (this.timer > 0)
      {
        this.posY = 9999;
        this.timer = -1;
        this.animDone = false;
        this.animTick = 0;
        GameMain.effectRunning = true;
        this.moveType = -1;
      }
      else if ((this.timer == -1) && (this.animDone))
      {
        this.timer = 0;
        for (int i = 0; i < GameMain.entityCount; i++) {
          if ((GameMain.entities[i].isSolid() != this.friendly) && (GameMain.entities[i].getStat(1) > 0)) {
            GameMain.entities[i].changeHealth(-this.power);
          }
        }
      }
      return false;
    }
    if (this.type == 3)
    {
      if (this.timer == 0)
      {
        GameMain.effectRunning = false;
        return false;
      }
      GameMain.effectRunning = true;
      // Type 3 damages every overlapping target on each tick, using an area of areaSize centred
      // vertically within its height. Stat 1 is not checked here.
      for (int i = 0; i < GameMain.entityCount; i++) {
        if ((GameMain.entities[i].isSolid() != this.friendly) && (Util.intersects(this.posX, this.posY + (this.height - this.areaSize) / 2, this.areaSize, GameMain.entities[i].getPosX(), GameMain.entities[i].getPosY(), GameMain.entities[i].getHeight()))) {
          GameMain.entities[i].changeHealth(-this.power);
        }
      }
      // moveType works as a compass index: 0 left, 1 down-left, 2 down, 3 down-right, 4 right, 5
      // up-right, 6 up, 7 up-left. The diagonal cases fall through to add the second axis.
      switch (this.moveType)
      {
      case 4: 
        this.posX += this.speed;
        break;
      case 3: 
        this.posX += this.speed;
      case 2: 
        this.posY += this.speed;
        break;
      case 1: 
        this.posY += this.speed;
      case 0: 
        this.posX -= this.speed;
        break;
      case 7: 
        this.posX -= this.speed;
      case 6: 
        this.posY -= this.speed;
        break;
      case 5: 
        this.posX += this.speed;
        this.posY -= this.speed;
      }
      // The position is clamped into the 240 by 274 box starting at viewX, viewY. Touching an edge
      // turns moveType by 3, so moving right (4) into the right edge continues up-left (7).
      boolean turn = false;
      if ((deltaX = this.posX - World.viewX) <= 0)
      {
        this.posX -= deltaX;
        turn = true;
      }
      else if (deltaX >= 240)
      {
        this.posX -= deltaX - 240;
        turn = true;
      }
      if ((deltaY = this.posY - World.viewY) <= 0)
      {
        this.posY -= deltaY;
        turn = true;
      }
      else if (deltaY >= 274)
      {
        this.posY -= deltaY - 274;
        turn = true;
      }
      if (turn) {
        this.moveType = ((this.moveType + 3) % 8);
      }
      this.timer -= 1;
      // Only a running type 3 returns true.
      return true;
    }
    if (this.timer > 0)
    {
      for (int i = 0; i < GameMain.entityCount; i++) {
        if ((GameMain.entities[i].isSolid() != this.friendly) && (GameMain.entities[i].getStat(1) > 0) && (Util.intersects(this.posX, this.posY, this.height, GameMain.entities[i].getPosX(), GameMain.entities[i].getPosY(), GameMain.entities[i].getHeight()))) {
          // Types 0 and 7 damage every target they overlap on each tick and keep going.
          if ((this.type == 0) || (this.type == 7)) {
            GameMain.entities[i].changeHealth(-this.power);
          } else if (this.type == 1) {
            this.direction = this.hitAnim;
            this.animDone = false;
            // Type 1 stops at its first target and switches to its hit animation. The timer set to
            // 0 here drops to -1 below, so later calls take the area-damage branch until that
            // animation ends.
            this.timer = 0;
            this.animTick = 0;
            this.moveType = -1;
            break;
          }
        }
      }
      this.timer -= 1;
      super.advance();
    }
    else
    {
      // While waiting at -1, each call damages every overlapping target again, using the same
      // areaSize area as type 3.
      if (this.timer == -1) {
        for (int i = 0; i < GameMain.entityCount; i++) {
          if ((GameMain.entities[i].isSolid() != this.friendly) && (Util.intersects(this.posX, this.posY + (this.height - this.areaSize) / 2, this.areaSize, GameMain.entities[i].getPosX(), GameMain.entities[i].getPosY(), GameMain.entities[i].getHeight()))) {
            GameMain.entities[i].changeHealth(-this.power);
          }
        }
      }
      if ((this.timer == -1) && (this.animDone)) {
        this.timer = 0;
      }
    }
    return false;
  }
  
  public final boolean isActive()
  {
    // Type 7 never counts as active, even while its timer runs.
    return (this.timer != 0) && (this.type != 7);
  }
}
