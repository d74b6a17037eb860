import javax.microedition.lcdui.Graphics;

/**
 * Placeholder art: no images exist, so every frame is a blank box of the animation's size.
 */
public final class Sprites
{
    // [set][animation] = {frames, width, height}, from the data pack.
    public static byte[][][] frameInfo;

    public static boolean draw(Graphics g, int set, int anim, int tick, int x, int y, int flags)
    {
        // flags only flip the image, and a box looks the same flipped.
        byte[] info = frameInfo[set][anim];
        int width = info[1] & 255;
        g.setColor(0x404040 + set * 0x0B1D2F & 0xFFFFFF);
        // x is the mover's middle, so the box is centred on it.
        g.fillRect(x - width / 2, y, width, info[2] & 255);
        g.setColor(0);
        g.drawRect(x - width / 2, y, width - 1, (info[2] & 255) - 1);
        // States wait on this: the animation has reached its last frame.
        return tick >= (info[0] & 255) - 1;
    }

    public static boolean isOnScreen(int x, int y, int w, int h)
    {
        return x + w > 0 && x < 240 && y + h > 0 && y < 274;
    }
}
