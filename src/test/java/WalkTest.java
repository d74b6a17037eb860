/*
 * Checks walking by holding digit keys for a set number of ticks: free movement with the view
 * following, the wall above the start, and another mover blocking the way.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest
{
    private static void hold(int digit, int ticks)
    {
        // The key is pressed, held through the given ticks, then released, so the move lasts
        // exactly that many ticks.
        Play.game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM0 + digit);
        Play.ticks(ticks);
        Play.game.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM0 + digit);
    }

    @Test
    public void freeCellsLetThePlayerWalkAndTheViewFollows() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            hold(8, 5);
            assertEquals(1152, player.getPosX());
            assertTrue(player.getPosY() > 344);
            hold(6, 5);
            assertTrue(player.getPosX() > 1152);
            Play.ticks(20);
            // After 20 idle ticks the view has settled, with the player 120 px from its left edge
            // and its center 137 px from the top.
            assertEquals(player.getPosX() - 120, World.viewX);
            assertEquals(player.getCenterY() - 137, World.viewY);
        }
    }

    @Test
    public void theShippedWallAboveTheStartStopsThePlayer() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            hold(2, 40);
            int y = player.getPosY();
            // The wall row's cells end 312 px down the map.
            assertTrue(y >= 312 && y < 344);
            hold(2, 10);
            // Ten more ticks pushing into the wall leave y unchanged.
            assertEquals(y, player.getPosY());
        }
    }

    @Test
    public void anotherMoverStopsThePlayer() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Mover elder = GameMain.entities[2];
            hold(4, 30);
            // The elder stops the walk while the player is still more than 16 px to its right,
            // with y kept at 344.
            assertTrue(player.getPosX() > elder.getPosX() + 16);
            assertEquals(344, player.getPosY());
        }
    }
}
