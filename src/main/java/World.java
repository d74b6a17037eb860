/**
 * The tile map and the view. Cell (x, y) is a 32x16 diamond whose top corner is at
 * ((rows + 1 + x - y) * 16, (x + y) * 8); y counts rows and x columns.
 */
public final class World
{
    public static int rows;
    public static int columns;
    // The view's top-left corner in map pixels; its centre is (viewX + 120, viewY + 137).
    public static int viewX;
    public static int viewY;
    // A byte per cell, row by row: bit 0 blocks the first half, bit 1 the second.
    public static byte[] cells;

    public static int blockAt(int x, int y, boolean second)
    {
        // Outside the map always blocks.
        if (x < 0 || y < 0 || x >= columns || y >= rows)
        {
            return 1;
        }

        return cells[y * columns + x] & (second ? 2 : 1);
    }
}
