/*
 * Runs the characters' byte scripts in two ways. The shipped scripts of entities 2 to 6 are driven
 * through keys and ticks, while watching GameMain.state, the dialogue line, flags and directions.
 * Small scripts built here run on a new StaticActor, and each opcode is judged by the state it
 * leaves (9 or 10) or the bytes it writes. run swaps Game.scripts for a one-script table and puts
 * the shipped table back before it returns.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScriptTest
{
    // Talks to what stands 32 px to the player's left.
    private static void talkLeftOf(Unit player, Mover other)
    {
        // The key press is only taken up on the next tick, hence the single tick after it.
        player.setPosition(other.getPosX() + 32, other.getPosY());
        Play.press(1);
        Play.ticks(1);
    }

    @Test
    public void aTalkShowsALineWaitsAndResumesOnConfirm() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Mover elder = GameMain.entities[2];
            talkLeftOf(player, elder);
            // State 2 is held while a line is shown.
            assertEquals(2, GameMain.state);
            assertEquals(0, Game.dialogueLine);
            // Turned to the player, who stands to its right: facing 4.
            assertEquals(22, elder.direction);
            // Five more ticks do not end the line or set flag 0; only the confirm key does.
            Play.ticks(5);
            assertEquals(2, GameMain.state);
            assertEquals(0, Game.getFlag(0));
            Play.press(5);
            Play.ticks(1);
            assertEquals(1, GameMain.state);
            assertEquals(1, Game.getFlag(0));
            // Heard once, the elder says another line; with the drop item, a third.
            talkLeftOf(player, elder);
            assertEquals(1, Game.dialogueLine);
            Play.press(5);
            Play.ticks(1);
            // Item 3 is the drop item that unlocks the third line.
            player.addItemEntry(3, 1, true);
            talkLeftOf(player, elder);
            assertEquals(2, Game.dialogueLine);
        }
    }

    @Test
    public void theWalkerReachesAWaypointAndMovesOn() throws Exception
    {
        synchronized (Play.start())
        {
            Play.newGame();
            Mover walker = GameMain.entities[3];
            int start = walker.scriptPos;
            Play.ticks(1);
            assertTrue(walker.scriptPos != start);
            // The 40-tick cap makes a walker that never arrives fail at the assert instead of
            // looping forever.
            for (int i = 0; i < 40 && walker.getPosX() != 1216; ++i)
            {
                Play.ticks(1);
            }
            assertEquals(1216, walker.getPosX());
            Play.ticks(1);
            // One tick after arriving, the script is back at its start, and the next tick moves
            // the walker left again.
            assertEquals(start, walker.scriptPos);
            Play.ticks(1);
            assertTrue(walker.getPosX() < 1216);
        }
    }

    @Test
    public void key7BesideTheStoneHoldsThePlayerUntilConfirmed() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Mover stone = GameMain.entities[4];
            player.setPosition(stone.getPosX() + 32, stone.getPosY());
            // The key is pressed but never released; Input.action reading -1 after one tick shows
            // the press was used up.
            Play.game.keyPressed(Canvas.KEY_NUM7);
            Play.ticks(1);
            assertEquals(-1, Input.action);
            assertEquals(2, GameMain.state);
            Play.ticks(5);
            // The player stays in state 12 while the line is open, and returns to 0 only after the
            // confirm.
            assertEquals(12, player.state);
            Play.press(5);
            Play.ticks(1);
            assertEquals(1, GameMain.state);
            assertEquals(0, player.state);
        }
    }

    @Test
    public void theGuardsLineMakesItsActorFireAtThePlayer() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Actor actor = (Actor)GameMain.entities[6];
            Mover guard = GameMain.entities[5];
            player.setPosition(guard.getPosX() - 32, guard.getPosY());
            // Facing 4, toward the guard.
            player.direction = 32;
            Play.press(1);
            Play.ticks(3);
            assertEquals(2, GameMain.state);
            assertTrue(actor.isActive());
            assertEquals(0, Game.interaction.topic);
            // The actor's shot is expected to have changed the player's stat 1 to 13 within the
            // three ticks.
            assertEquals(13, player.getStat(1));
        }
    }

    // Runs a script made here on a still character, the given number of times.
    private static StaticActor run(byte[] script, int times)
    {
        // The shipped table is kept so that it can be put back.
        byte[][] shipped = Game.scripts;
        Game.scripts = new byte[][] {script};
        StaticActor actor = new StaticActor(true);
        // Position 0 makes the actor start at the first byte of the built script.
        actor.scriptPos = 0;
        for (int i = 0; i < times; ++i)
        {
            actor.runScript(true);
        }
        // The loop runs the shipped characters again once the test lets go.
        Game.scripts = shipped;
        return actor;
    }

    @Test
    public void op23BranchesOnAVariableAndOp31OnAnItem() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            // The same bytes leave state 9 while the player's stat 0 is unset, and state 10 once
            // it is 1.
            byte[] branch = {23, 0, 0, 2, 1, 9, 4};
            assertEquals(9, run(branch, 1).state);
            player.setStat(0, 1);
            assertEquals(10, run(branch, 1).state);

            // One copy of item 3 gives state 10; a second copy turns the result to 9.
            byte[] carry = {31, 3, 2, 1, 9, 4};
            player.addItemEntry(3, 1, true);
            assertEquals(10, run(carry, 1).state);
            player.addItemEntry(3, 1, true);
            assertEquals(9, run(carry, 1).state);
        }
    }

    @Test
    public void op14CountsDownAndANegativeCountNeverPasses() throws Exception
    {
        synchronized (Play.start())
        {
            Play.newGame();
            // The count lives in the script itself: two runs take byte 1 from 3 to 1, still giving
            // 10, and the third run gives 9. A count of -1 still gives 10 after five runs.
            byte[] countdown = {14, 3, 1, 9, 4};
            assertEquals(10, run(countdown, 2).state);
            assertEquals(1, countdown[1]);
            assertEquals(9, run(countdown, 1).state);
            assertEquals(10, run(new byte[] {14, -1, 1, 9, 4}, 5).state);
        }
    }

    @Test
    public void op11WritesAByteAndOps5And12MoveOrEndTheScript() throws Exception
    {
        synchronized (Play.start())
        {
            Play.newGame();
            // The script writes 42 into byte 6 of its own array.
            byte[] write = {11, 0, 5, 42, 4, 0, 0};
            run(write, 1);
            assertEquals(42, write[6]);

            byte[] jump = {5, 0, 4, 4, 12, 4};
            StaticActor actor = run(jump, 1);
            assertEquals(4, actor.scriptPos);
            // The same actor is reused at position 4 here, rather than through run, so the second
            // step continues from where the first stopped; position -1 then marks the end of the
            // script.
            Game.scripts = new byte[][] {jump};
            actor.runScript(true);
            Play.newGame();
            assertEquals(-1, actor.scriptPos);
        }
    }
}
