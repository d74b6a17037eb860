import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * The game's static state: the pack, a new game, save and load.
 */
public final class GameMain
{
    // The player first, its skill Actor, the map's characters, then the dormant monster pool.
    public static Mover[] entities;
    public static int entityCount;
    public static Unit player;
    public static Actor playerSkill;
    // 1 play, 2 dialogue, 3 cutscene, 4 menu, 37 game over.
    public static int state;
    public static int toastTimer;
    public static String toastText;
    // Monster templates, 26 bytes each.
    public static byte[] templates;
    // Spawn triples: cumulative % threshold, template, multiplier.
    public static byte[] spawnTable;
    // Drop triples: cumulative % threshold, item id, count.
    public static byte[] dropTable;
    // Monsters still to come from the pool.
    public static int monstersLeft;
    public static byte[][] equipped = new byte[4][];
    public static boolean effectRunning;
    // The dialogue lines that script op 10 numbers.
    public static String[] lines;

    /**
     * The pack /data.bin is a Util.readSpan table of entries:
     * 0 Unit.effectTable and 1 Unit.upgradeBonus, raw bytes;
     * 2 templates, raw bytes;
     * 3 frameInfo: set count, then per set an animation count and per animation frames, width,
     * height, all unsigned bytes;
     * 4 the map: rows, columns, a byte per cell row by row, monstersLeft, pool size, then
     * spawnTable and dropTable each as a triple count and its triples, then a character count
     * and per character: kind (2 Monster, 3 StaticActor, 4 Actor), posX and posY (unsigned
     * shorts), animation set, state, scriptPos (a short, 0xFFFF for none), and for a Monster its
     * template (variant) and multiplier (stat 0, signed);
     * 5 the scripts: a count, then per script an unsigned short length and its bytes;
     * 6 the dialogue lines: a count, then a readUTF string each.
     */
    private static DataInputStream open(int entry) throws Exception
    {
        // A fresh stream each time, since readSpan skips forward from the start.
        DataInputStream in = new DataInputStream(GameMain.class.getResourceAsStream("/data.bin"));
        Util.readSpan(in, entry);
        return in;
    }

    private static byte[] readEntry(int entry) throws Exception
    {
        DataInputStream in = new DataInputStream(GameMain.class.getResourceAsStream("/data.bin"));
        byte[] data = new byte[Util.readSpan(in, entry)];
        in.readFully(data);
        return data;
    }

    private static byte[] readTriples(DataInputStream in) throws Exception
    {
        byte[] data = new byte[Util.readUByte(in) * 3];
        in.readFully(data);
        return data;
    }

    // The pack and a save hold the scripts alike: a count, then a length and the bytes of each.
    private static byte[][] readScripts(DataInputStream in) throws Exception
    {
        byte[][] scripts = new byte[Util.readUByte(in)][];
        for (int i = 0; i < scripts.length; ++i)
        {
            scripts[i] = new byte[Util.readUShort(in)];
            in.readFully(scripts[i]);
        }
        return scripts;
    }

    public static void newGame() throws Exception
    {
        Unit.effectTable = readEntry(0);
        Unit.upgradeBonus = readEntry(1);
        templates = readEntry(2);

        DataInputStream in = open(3);
        Sprites.frameInfo = new byte[Util.readUByte(in)][][];
        for (int set = 0; set < Sprites.frameInfo.length; ++set)
        {
            Sprites.frameInfo[set] = new byte[Util.readUByte(in)][3];
            for (int anim = 0; anim < Sprites.frameInfo[set].length; ++anim)
            {
                in.readFully(Sprites.frameInfo[set][anim]);
            }
        }

        Game.scripts = readScripts(open(5));

        in = open(6);
        lines = new String[Util.readUByte(in)];
        for (int i = 0; i < lines.length; ++i)
        {
            lines[i] = in.readUTF();
        }

        in = open(4);
        World.rows = Util.readUByte(in);
        World.columns = Util.readUByte(in);
        World.cells = new byte[World.rows * World.columns];
        in.readFully(World.cells);
        monstersLeft = Util.readUByte(in);
        int poolSize = Util.readUByte(in);
        spawnTable = readTriples(in);
        dropTable = readTriples(in);

        int characters = Util.readUByte(in);
        entityCount = 2 + characters + poolSize;
        entities = new Mover[entityCount];
        player = new Unit(true);
        // Unit's own setFacing leaves it standing (state 0) with its height from set 14.
        player.setFacing(14, 0);
        playerSkill = new Actor(true);
        entities[0] = player;
        entities[1] = playerSkill;

        for (int i = 2; i < 2 + characters; ++i)
        {
            int kind = Util.readUByte(in);
            Mover mover = kind == 2 ? new Monster(false) : kind == 3 ? new StaticActor(true) : new Actor(false);
            mover.setPosition(Util.readUShort(in), Util.readUShort(in));
            mover.setFacing(Util.readUByte(in), 0);
            mover.state = Util.readUByte(in);
            mover.scriptPos = (short)Util.readUShort(in);
            if (kind == 2)
            {
                // State 20 applies template variant with stat 0 as its multiplier on the first tick.
                ((Monster)mover).variant = Util.readUByte(in);
                mover.setStat(0, Util.readSignedByte(in));
            }
            entities[i] = mover;
        }

        for (int i = 2 + characters; i < entityCount; ++i)
        {
            entities[i] = new Monster(true);
        }

        Game.scriptIndex = 0;
        Game.flags = new IntBitSet(8);
        Game.interaction = new Interaction();
        Game.focusMover = player;
        World.viewX = player.getPosX() - 120;
        World.viewY = player.getCenterY() - 137;
        toastTimer = 0;
        state = 1;
    }

    /**
     * One record: scriptIndex, monstersLeft, the set flags ending in -1, the scripts, the entity
     * count, then every entity's writeState, each led by its tag byte.
     */
    public static void save() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Game.scriptIndex);
        out.writeShort(monstersLeft);
        Game.flags.rewind();
        for (int bit = Game.flags.nextBit(); bit >= 0; bit = Game.flags.nextBit())
        {
            out.writeShort(bit);
        }
        out.writeShort(-1);
        // Ops 11 and 14 change the scripts as they run.
        out.writeByte(Game.scripts.length);
        for (int i = 0; i < Game.scripts.length; ++i)
        {
            out.writeShort(Game.scripts[i].length);
            out.write(Game.scripts[i]);
        }

        // getStateSize is each entity's byte count.
        int size = 0;
        for (int i = 0; i < entityCount; ++i)
        {
            size += entities[i].getStateSize();
        }
        byte[] states = new byte[size];
        for (int i = 0, pos = 0; i < entityCount; ++i)
        {
            pos = entities[i].writeState(states, pos);
        }
        out.writeByte(entityCount);
        out.write(states);

        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("save", true);
        if (store.getNumRecords() == 0)
        {
            store.addRecord(data, 0, data.length);
        }
        else
        {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /**
     * Returns false, changing nothing, when there is no save.
     */
    public static boolean load() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("save", true);
        byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        if (data == null)
        {
            return false;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Game.scriptIndex = in.readUnsignedByte();
        monstersLeft = in.readShort();
        Game.flags.clearAll();
        for (int bit = in.readShort(); bit >= 0; bit = in.readShort())
        {
            Game.flags.setBit(bit);
        }
        Game.scripts = readScripts(in);

        entityCount = in.readUnsignedByte();
        entities = new Mover[entityCount];
        int pos = data.length - in.available();
        for (int i = 0; i < entityCount; ++i)
        {
            // The tag byte picks the class; readState starts after it.
            int tag = data[pos++];
            Mover mover = tag == 1 ? new Unit(false) : tag == 2 ? new Monster(false) : tag == 3 ? new StaticActor(false) : new Actor();
            pos = mover.readState(data, pos);
            if (tag == 1)
            {
                player = (Unit)mover;
            }
            else if (tag == 4 && mover.isSolid())
            {
                playerSkill = (Actor)mover;
            }
            entities[i] = mover;
        }

        Game.focusMover = player;
        state = 1;
        return true;
    }
}
