/**
 * Key state shared between the canvas and the movers' scripts.
 */
public final class Input
{
    // The digit key held, 0 to 9 (arrows and fire count as 2/8/4/6/5), or -1 when none is.
    public static int action = -1;
    // True for the one tick after 5 confirms a dialogue line (script op 32).
    public static boolean confirmed;
}
