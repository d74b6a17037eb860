/*
 * Checks that the loop thread runs on its own: after newGame, the player and playerSkill hold
 * slots 0 and 1, and the player's animTick grows within half a second.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletStartsAndTheLoopRuns() throws Exception
    {
        synchronized (Play.start())
        {
            // Other tests may have left the menu open.
            Play.newGame();
        }
        assertSame(GameMain.player, GameMain.entities[0]);
        assertTrue(GameMain.entities[1] == GameMain.playerSkill && GameMain.playerSkill.isSolid());
        int tick = GameMain.player.animTick;
        // The lock is released by now, so the loop thread can tick during the sleep.
        Thread.sleep(500);
        assertTrue(GameMain.player.animTick > tick);
        assertEquals(1, GameMain.state);
    }
}
