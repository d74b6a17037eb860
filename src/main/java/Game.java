/*
 * The canvas runs the game on one thread: run calls tick about every 50 ms and then asks for a
 * repaint. tick steers the player from the held key, runs each entity's script and advance, picks
 * up drops and eases the view toward focusMover. It then redraws everything into an off-screen
 * image, which paint only copies. Key events arrive on another thread, but keyPressed, keyReleased
 * and tick all synchronize on the canvas, so a key's effect on the state, the menu or Input always
 * lands between two ticks. keyPressed dispatches on GameMain.state: play actions, dialogue
 * confirmation, menu rows, or a restart after game over.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and its loop. Each tick updates the world and draws it into a buffer, so the
 * animation flags that the movers wait on advance with the ticks; paint only shows the buffer.
 */
public final class Game extends Canvas implements Runnable
{
    /**
     * The bytes of every script; scriptIndex picks the one that readScriptShort reads.
     */
    public static byte[][] scripts;
    public static int scriptIndex;
    // What the view follows; script op 7 sets it, and in play it is the player.
    public static Mover focusMover;
    // The dialogue line shown while the state is 2 (script op 10).
    public static int dialogueLine;
    public static Interaction interaction = new Interaction();
    // Bit n is set once dialogue line n has been confirmed.
    public static IntBitSet flags = new IntBitSet(8);

    /**
     * 240 by 320, matching the layout used by draw: the world fills the top 274 rows and the
     * status bar fills the last 46.
     */
    private final Image buffer = Image.createImage(240, 320);
    /**
     * Index into the menu's rows (see menu); set to 0 each time the menu opens.
     */
    private int menuRow;
    // The Actor kind that key 3 casts.
    private int skillKind;

    public static int readScriptShort(int pos)
    {
        return Util.readShort(scripts[scriptIndex], pos);
    }

    /**
     * A script variable number is simply the player's stat of that number.
     */
    public static int getVariable(int n)
    {
        return GameMain.player.getStat(n);
    }

    /**
     * Scripts receive the bit as 0 or 1.
     */
    public static int getFlag(int n)
    {
        return flags.testBit(n) ? 1 : 0;
    }

    public Game()
    {
        this.setFullScreenMode(true);
        // Loads the pack and builds the world before the first tick; a load failure surfaces as an
        // unchecked exception.
        this.newGame();
    }

    public void run()
    {
        while (true)
        {
            // Sleeps for whatever remains of the 50 ms: a 30 ms tick sleeps 20 ms, and a 60 ms
            // tick still sleeps 1 ms.
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            try
            {
                // About 20 ticks a second.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop and with it the game thread.
                return;
            }
        }
    }

    synchronized void tick()
    {
        Unit player = GameMain.player;

        // Play, dialogue and cutscene keep the world moving; in the menu (4) and at game over (37)
        // only the toast countdown and the redraw go on.
        if (GameMain.state >= 1 && GameMain.state <= 3)
        {
            if (GameMain.state == 1)
            {
                // During play the view always returns to the player, whatever a cutscene's op 7
                // set.
                focusMover = player;

                if (player.state == 0)
                {
                    int key = Input.action;
                    // A held 2, 4, 6 or 8 gives move type 6, 0, 4 or 2; any other key, or none,
                    // gives -1. Movement therefore lasts as long as keyReleased has not cleared
                    // Input.action.
                    player.setMoveType(key == 2 ? 6 : key == 4 ? 0 : key == 6 ? 4 : key == 8 ? 2 : -1);
                }
            }

            // Script and then advance for each entity in array order, so the player (entry 0)
            // moves first.
            for (int i = 0; i < GameMain.entityCount; ++i)
            {
                GameMain.entities[i].runScript(true);
                GameMain.entities[i].advance();
            }

            // A drop is a Monster in state 15 or 16; walking onto it puts its item in the bag.
            for (int i = 0; i < GameMain.entityCount; ++i)
            {
                Mover drop = GameMain.entities[i];

                if ((drop.state == 15 || drop.state == 16) && drop instanceof Monster && Util.intersects(player.posX, player.posY, player.height, drop.posX, drop.posY, drop.height))
                {
                    // The drop table is indexed by the monster's variant, three bytes per entry.
                    // Variant 2, for example, reads the item id from byte 7 and the count from
                    // byte 8.
                    int entry = ((Monster)drop).variant * 3;
                    player.addItemEntry(GameMain.dropTable[entry + 1], GameMain.dropTable[entry + 2], true);
                    // State 5 puts the monster back among the dormant pool, so it is no longer
                    // drawn or picked up.
                    drop.state = 5;
                }
            }

            // The target is the focus mover's x minus 120 (half the view width), and the view
            // closes in by at most 8 pixels a tick. If the target is 80 pixels to the right, the
            // view takes 10 ticks to reach it.
            World.viewX += Math.max(-8, Math.min(8, focusMover.getPosX() - 120 - World.viewX));
            // 137 is half of the 274-pixel world area, measured against the mover's centre.
            World.viewY += Math.max(-8, Math.min(8, focusMover.getCenterY() - 137 - World.viewY));
        }

        // Counts down in every state, so a toast of 20 lasts about a second.
        if (GameMain.toastTimer > 0)
        {
            --GameMain.toastTimer;
        }

        // Cleared only after this tick's scripts have run, so a confirmation made between ticks is
        // seen by exactly one round of scripts.
        Input.confirmed = false;
        this.draw(this.buffer.getGraphics());
    }

    protected void paint(Graphics g)
    {
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Number keys give their digit; arrows and fire map onto keypad digits (UP 2, DOWN 8, LEFT 4,
     * RIGHT 6, FIRE 5); anything else gives -1.
     */
    private int toDigit(int keyCode)
    {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            return keyCode - KEY_NUM0;
        }

        int gameAction = this.getGameAction(keyCode);
        return gameAction == UP ? 2 : gameAction == DOWN ? 8 : gameAction == LEFT ? 4 : gameAction == RIGHT ? 6 : gameAction == FIRE ? 5 : -1;
    }

    protected synchronized void keyReleased(int keyCode)
    {
        // Only the release of the key last recorded clears it. If 4 is held, 6 is pressed and 4 is
        // then released, 6 stays held.
        if (this.toDigit(keyCode) == Input.action)
        {
            Input.action = -1;
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        int key = this.toDigit(keyCode);
        // A held 7 stays here for script op 18, which consumes it.
        Input.action = key;
        Unit player = GameMain.player;

        // Play actions start only while the player is standing (state 0), so an attack or talk
        // cannot be interrupted by another press.
        if (GameMain.state == 1 && player.state == 0)
        {
            if (key == 5)
            {
                player.startAttack();
            }
            else if (key == 1)
            {
                // Records where the player stood when talk was pressed, for the scripts that read
                // interaction.
                interaction.posX = player.getPosX();
                interaction.posY = player.getPosY();
                player.startTalk();
            }
            else if (key == 3)
            {
                int level = player.getStat(0);
                // Stat 0 is the level, as the status bar shows; it is passed twice, along with the
                // chosen cast kind and the player's position and facing.
                GameMain.playerSkill.activate(level, this.skillKind, level, player.getPosX(), player.getPosY(), player.getFacing());
            }
            else if (key == 0)
            {
                this.menuRow = 0;
                GameMain.state = 4;
            }
        }
        else if (GameMain.state == 2 && key == 5)
        {
            Input.confirmed = true;
            // Marks the line on screen as confirmed, for getFlag.
            flags.setBit(dialogueLine);
        }
        else if (GameMain.state == 4)
        {
            this.menu(key, player);
        }
        else if (GameMain.state == 37 && key == 5)
        {
            // Restart happens only from game over, and only with 5.
            this.newGame();
        }
    }

    private void newGame()
    {
        try
        {
            GameMain.newGame();
        }
        catch (Exception e)
        {
            // Wrapped as unchecked so that the constructor and keyPressed need not declare it;
            // only the message text survives.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Rows: five skills, five upgrades, the cast kind, each bag entry, five slots, save, load.
     */
    private void menu(int key, Unit player)
    {
        // Eleven fixed rows, then the bag, then 5 slots, then save and load. With 2 bag entries
        // that makes 20 rows, and bagEnd is 13.
        int rows = 11 + player.itemCount + 5 + 2;
        int row = this.menuRow;
        int bagEnd = 11 + player.itemCount;

        if (key == 0)
        {
            GameMain.state = 1;
        }
        else if (key == 2 || key == 8)
        {
            // Moving up adds rows - 1, which is -1 modulo rows, so with 20 rows going up from row
            // 0 wraps to row 19.
            this.menuRow = (row + (key == 2 ? rows - 1 : 1)) % rows;
        }
        else if (row < 5)
        {
            if (key == 5)
            {
                player.trainSkill(row);
            }
            else if (key == 4 && player.getSkillCount(row) > 0)
            {
                player.untrainSkill(row);
            }
        }
        else if (row < 10)
        {
            if (key == 5)
            {
                player.upgrade(row - 5);
            }
        }
        else if (row == 10)
        {
            if (key == 4 || key == 6)
            {
                // Cycles through kinds 0 to 9; left adds 9, which is -1 modulo 10, so going left
                // from 0 gives 9.
                this.skillKind = (this.skillKind + (key == 4 ? 9 : 1)) % 10;
            }
        }
        else if (key != 5)
        {
            // On the bag, slot, save and load rows, only 5 does anything.
            return;
        }
        else if (row < bagEnd)
        {
            for (int slot = 0; slot < 5; ++slot)
            {
                // Slot id 0 means empty; the entry goes to the first empty slot, and nothing
                // happens when all five are full.
                if (player.slotIds[slot] == 0)
                {
                    player.releaseItem(row - 11, slot);
                    break;
                }
            }
        }
        else if (row < bagEnd + 5)
        {
            // Only an occupied slot can be emptied back into the bag.
            if (player.slotIds[row - bagEnd] != 0)
            {
                player.addItem(row - bagEnd);
            }
        }
        else
        {
            try
            {
                // The first of the last two rows saves and the second loads; any exception from
                // either shows the failure toast.
                if (row == bagEnd + 5)
                {
                    GameMain.save();
                    this.toast("已存档");
                }
                else if (!GameMain.load())
                {
                    this.toast("没有存档");
                }
            }
            catch (Exception e)
            {
                this.toast("存档失败");
            }
        }
    }

    private void toast(String text)
    {
        GameMain.toastText = text;
        // 20 ticks, about a second at the tick rate used by run.
        GameMain.toastTimer = 20;
    }

    private String menuText(int row, Unit player)
    {
        // Uses the same row layout as menu, so the two must change together.
        int bagEnd = 11 + player.itemCount;

        if (row < 5)
        {
            return "技能" + row + "：" + player.getSkillCount(row);
        }
        else if (row < 10)
        {
            return "强化" + (row - 5) + "：" + player.getUpgradeCount(row - 5) + "/3";
        }
        else if (row == 10)
        {
            return "施放：" + this.skillKind;
        }
        else if (row < bagEnd)
        {
            // Bag entries take three bytes each (id, then count); the count is masked to unsigned,
            // so 200 shows as 200.
            return "物品" + player.items[(row - 11) * 3] + " ×" + (player.items[(row - 11) * 3 + 1] & 255);
        }
        else if (row < bagEnd + 5)
        {
            int item = player.slotIds[row - bagEnd];
            // Slots hold the item id plus one, with 0 meaning empty.
            return "栏位" + (row - bagEnd) + "：" + (item == 0 ? "空" : "物品" + (item - 1));
        }

        return row == bagEnd + 5 ? "存档" : "读档";
    }

    private void draw(Graphics g)
    {
        Unit player = GameMain.player;
        Font font = Font.getDefaultFont();
        g.setFont(font);

        if (GameMain.state <= 3)
        {
            this.drawWorld(g);
        }
        else
        {
            // The menu and game over stand on a plain background: the world is stopped.
            g.setColor(0x102030);
            g.fillRect(0, 0, 240, 274);
        }

        // Monster.draw clips to the view.
        g.setClip(0, 0, 240, 320);
        // Status bar: HP is stat 1 over stat 9, MP is stat 6 over stat 10, then the level (stat
        // 0), the points and the cast kind.
        g.setColor(0);
        g.fillRect(0, 274, 240, 46);
        g.setColor(0xFFFFFF);
        g.drawString("生命 " + player.getStat(1) + "/" + player.getStat(9) + "  法力 " + player.getStat(6) + "/" + player.getStat(10), 4, 276, Graphics.TOP | Graphics.LEFT);
        g.drawString("等级 " + player.getStat(0) + "  点数 " + player.prestige + "  施放 " + this.skillKind, 4, 276 + font.getHeight(), Graphics.TOP | Graphics.LEFT);

        if (GameMain.state == 2)
        {
            // The box is three text lines plus 8 pixels tall, placed so that its bottom meets the
            // status bar at 274.
            this.drawBox(g, GameMain.lines[dialogueLine], 274 - 3 * font.getHeight() - 8);
        }
        else if (GameMain.state == 4)
        {
            // The list scrolls to keep the chosen row in view.
            int rows = 11 + player.itemCount + 5 + 2;
            // The rows that fit below the header line; with a 16-pixel font, 274 / 16 - 1 = 16.
            int shown = 274 / font.getHeight() - 1;
            // Centres the chosen row, clamped to [0, rows - shown]. With 20 rows, 16 shown and row
            // 15 chosen, 15 - 8 = 7 is clamped to 4. With fewer rows than fit, the bound goes
            // negative and max gives 0.
            int top = Math.max(0, Math.min(this.menuRow - shown / 2, rows - shown));
            g.setColor(0xFFFFFF);
            g.drawString("菜单  点数 " + player.prestige, 4, 0, Graphics.TOP | Graphics.LEFT);
            for (int row = top; row < rows && row < top + shown; ++row)
            {
                g.setColor(row == this.menuRow ? 0xFFFF00 : 0xC0C0C0);
                g.drawString((row == this.menuRow ? "> " : "  ") + this.menuText(row, player), 4, (row - top + 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (GameMain.state == 37)
        {
            this.drawBox(g, "游戏结束，按5重新开始。", 120);
        }

        if (GameMain.toastTimer > 0)
        {
            g.setColor(0xFFFF00);
            g.drawString(GameMain.toastText, 120, 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawWorld(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 274);

        for (int y = 0; y < World.rows; ++y)
        {
            for (int x = 0; x < World.columns; ++x)
            {
                // The diamond's top corner, following World's formula, shifted by the view.
                int left = (World.rows + 1 + x - y) * 16 - World.viewX;
                int top = (x + y) * 8 - World.viewY;

                // The diamond spans 16 pixels either side of its corner and 16 pixels down.
                if (Sprites.isOnScreen(left - 16, top, 32, 16))
                {
                    // Blocked cells are darker.
                    g.setColor(World.blockAt(x, y, false) + World.blockAt(x, y, true) > 0 ? 0x303828 : 0x608048);
                    // Upper and lower halves of the diamond, which share the horizontal line at
                    // top + 8.
                    g.fillTriangle(left, top, left + 16, top + 8, left - 16, top + 8);
                    g.fillTriangle(left, top + 16, left + 16, top + 8, left - 16, top + 8);
                    g.setColor(0x507038);
                    // Only the two upper edges are outlined; the cells below draw the lower ones.
                    g.drawLine(left, top, left + 16, top + 8);
                    g.drawLine(left, top, left - 16, top + 8);
                }
            }
        }

        for (int i = 0; i < GameMain.entityCount; ++i)
        {
            Mover mover = GameMain.entities[i];

            // Monsters in state 5 or 6 are dormant in the pool.
            if (!(mover instanceof Monster && (mover.state == 5 || mover.state == 6)))
            {
                mover.draw(g, World.viewX, World.viewY);
            }
        }
    }

    private void drawBox(Graphics g, String text, int top)
    {
        Font font = g.getFont();
        g.setColor(0x000040);
        g.fillRect(4, top, 232, 3 * font.getHeight() + 8);
        g.setColor(0xFFFFFF);
        g.drawRect(4, top, 231, 3 * font.getHeight() + 7);

        // Wraps the line at the box's width.
        int start = 0;
        for (int end = 1, y = top + 4; end <= text.length(); ++end)
        {
            // A line is drawn when adding character end would exceed 224 pixels (the box's inner
            // width). When end reaches the length, the check short-circuits before substringWidth,
            // so the range never runs past the text and the rest is drawn.
            if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > 224)
            {
                g.drawString(text.substring(start, end), 8, y, Graphics.TOP | Graphics.LEFT);
                y += font.getHeight();
                start = end;
            }
        }
    }
}
