/*
 * Static helpers: stream and byte-array readers for big-endian and packed values, an inclusive
 * random range, a diamond-shaped overlap test used by Monster for reach and sight, and small
 * integer math.
 */
import java.io.DataInputStream;
import java.util.Random;

public final class Util
{
    public static Random random = new Random();

    public static int readUByte(DataInputStream in) throws Exception
    {
        return in.readUnsignedByte();
    }

    public static byte readSignedByte(DataInputStream in) throws Exception
    {
        return in.readByte();
    }

    public static int readUShort(DataInputStream in) throws Exception
    {
        return in.readUnsignedShort();
    }

    public static short readPackedUShort(DataInputStream in) throws Exception
    {
        int b;

        // A clear high bit gives one byte, 0..127; a set high bit joins its low 7 bits with the
        // next byte, so 0x81 0x02 gives 258.
        return ((b = in.readUnsignedByte()) & 0x80) == 0 ? (short)b : (short)((b &= 0x7f) << 8 | in.readUnsignedByte());
    }

    public static short readPackedShort(DataInputStream in) throws Exception
    {
        int b;

        // The 7 value bits are sign-extended from bit 6, so one byte spans -64..63 and 0x7F gives
        // -1; with two bytes the signed part becomes the high byte.
        return ((b = in.readUnsignedByte()) & 0x80) == 0 ? (short)((byte)(b << 1) >> 1) : (short)((((byte)(b << 1) >> 1) << 8) + in.readUnsignedByte());
    }

    /**
     * Expects a count byte and count + 1 offsets; returns entry index's size and leaves the stream
     * at that entry's start.
     */
    public static int readSpan(DataInputStream in, int index) throws Exception
    {
        int count = readUByte(in);

        in.skip(index * 4);

        int start = in.readInt();

        int size = in.readInt() - start;

        in.skip((count - index - 1) * 4 + start);

        return size;
    }

    public static int randomRange(int min, int max)
    {
        if (max == min)
        {
            return min;
        }
        else if (max < min)
        {
            int i = min;
            min = max;
            max = i;
        }

        int value;

        if ((value = random.nextInt()) < 0)
        {
            value = -value;
        }

        // Both bounds are inclusive, so randomRange(0, 99) yields value % 100.
        return min + value % (max - min + 1);
    }

    /**
     * Projects both boxes onto x + 2y and x - 2y, with z as a span along y, and needs strict
     * overlap on both, so touching edges give false.
     */
    public static boolean intersects(int sx, int sy, int sz, int tx, int ty, int tz)
    {
        return
            sx + sy * 2 - (tx + (ty + tz) * 2) < 0 &&
            sx + (sy + sz) * 2 - (tx + ty * 2) > 0 &&
            sx - sy * 2 - (tx - (ty + tz) * 2) > 0 &&
            sx - (sy + sz) * 2 - (tx - ty * 2) < 0;
    }

    /**
     * An exponent of 0 or less returns 1.
     */
    public static int pow(int base, int exp)
    {
        int i = 1;

        for (int j = 0; j < exp; ++j)
        {
            i *= base;
        }

        return i;
    }

    public static long readLong(byte[] buffer, int offset)
    {
        return
            (long)(buffer[offset++] & 0xff) << 56 |
            (long)(buffer[offset++] & 0xff) << 48 |
            (long)(buffer[offset++] & 0xff) << 40 |
            (long)(buffer[offset++] & 0xff) << 32 |
            (long)(buffer[offset++] & 0xff) << 24 |
            (long)(buffer[offset++] & 0xff) << 16 |
            (long)(buffer[offset++] & 0xff) << 8 |
            (long)(buffer[offset] & 0xff);
    }

    public static int readInt(byte[] buffer, int offset)
    {
        return
            (buffer[offset++] & 0xff) << 24 |
            (buffer[offset++] & 0xff) << 16 |
            (buffer[offset++] & 0xff) << 8 |
            (buffer[offset] & 0xff);
    }

    public static short readShort(byte[] buffer, int offset)
    {
        return (short)(
            (buffer[offset++] & 0xff) << 8 |
            (buffer[offset] & 0xff)
            );
    }

    public static int distanceSquared(int sx, int sy, int tx, int ty)
    {
        int dx;
        int dy;
        dx = sx - tx;
        dy = sy - ty;
        return dx * dx + dy * dy;
    }
}
