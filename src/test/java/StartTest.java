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
        assertSame(GameMain.playerStats, GameMain.entities[0]);
        assertTrue(GameMain.entities[1] == GameMain.battle && GameMain.battle.isSolid());
        int tick = GameMain.playerStats.animTick;
        Thread.sleep(500);
        assertTrue(GameMain.playerStats.animTick > tick);
        assertEquals(1, GameMain.state);
    }
}
