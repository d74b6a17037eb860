import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once under MicroEmulator's Headless. Tests drive the game while holding its
 * lock, so the loop thread waits meanwhile.
 */
final class Play
{
    static Game game;

    static synchronized Game start() throws Exception
    {
        if (game == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "XConnection"});
            // setCurrent reaches the display a little later.
            while ((game = (Game)Display.getDisplay(XConnection.instance).getCurrent()) == null)
            {
                Thread.sleep(10);
            }
        }
        return game;
    }

    static Unit newGame() throws Exception
    {
        GameMain.newGame();
        Input.action = -1;
        // The same rolls on every run.
        Util.random.setSeed(1);
        return GameMain.player;
    }

    static void press(int digit)
    {
        game.keyPressed(Canvas.KEY_NUM0 + digit);
        game.keyReleased(Canvas.KEY_NUM0 + digit);
    }

    static void ticks(int n)
    {
        for (int i = 0; i < n; ++i)
        {
            game.tick();
        }
    }

    static Graphics graphics()
    {
        return Image.createImage(240, 320).getGraphics();
    }

    // The first entity of the given class whose state is the given one.
    static Mover find(Class type, int state)
    {
        for (int i = 0; i < GameMain.entityCount; ++i)
        {
            if (type.isInstance(GameMain.entities[i]) && GameMain.entities[i].state == state)
            {
                return GameMain.entities[i];
            }
        }
        return null;
    }
}
