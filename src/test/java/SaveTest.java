/*
 * Checks that a save made from the in-game menu brings back every entity's state bytes, a flag, a
 * script's bytes, the monster count and the player links after a fresh game has been started. It
 * also checks that loading with no "save" record store leaves the game untouched. Both tests hold
 * the game's lock from Play.start, so the loop thread cannot tick between steps, and both reach
 * the menu rows by key presses.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveTest
{
    // Chooses the menu's save (0) or load (1) row, below the bag and the slots, and applies it.
    private static void menuRow(int last)
    {
        Play.press(0);
        // The target row moves down one for each item the player carries, so items must be added
        // before this runs; with 2 items and last 0, it presses 8 eighteen times.
        for (int i = 0; i < 11 + GameMain.player.itemCount + 5 + last; ++i)
        {
            Play.press(8);
        }
        Play.press(5);
    }

    private static byte[][] states()
    {
        // Each entity writes its state into an array sized by getStateSize, and the assert fails
        // at once if writeState ends at any other offset.
        byte[][] states = new byte[GameMain.entityCount][];
        for (int i = 0; i < GameMain.entityCount; ++i)
        {
            states[i] = new byte[GameMain.entities[i].getStateSize()];
            assertEquals(states[i].length, GameMain.entities[i].writeState(states[i], 0));
        }
        return states;
    }

    @Test
    public void aSaveLoadsBackEveryEntityFlagAndScript() throws Exception
    {
        synchronized (Play.start())
        {
            // Every value changed below differs from a new game, so a load that skipped any of
            // them would fail a later assert.
            Unit player = Play.newGame();
            Play.ticks(40);
            player.setPosition(1120, 344);
            player.prestige = 2;
            player.trainSkill(1);
            player.upgrade(4);
            player.addItem(2);
            player.addItemEntry(7, 2, true);
            ((Monster)GameMain.entities[7]).changeHealth(-1);
            Game.flags.setBit(3);
            Game.scripts[0][1] = 9;
            GameMain.monstersLeft = 11;
            menuRow(0);
            assertEquals("已存档", GameMain.toastText);
            // The snapshot is taken right after saving, before newGame resets the world.
            byte[][] saved = states();
            // A copy keeps the bytes as they were at save time, even if the same array is written
            // to later.
            byte[] script = (byte[])Game.scripts[0].clone();

            Play.newGame();
            menuRow(1);
            // A state of 1 is the same value StartTest expects of a running game.
            assertEquals(1, GameMain.state);
            assertArrayEquals(saved, states());
            assertArrayEquals(script, Game.scripts[0]);
            assertEquals(1, Game.getFlag(3));
            assertEquals(11, GameMain.monstersLeft);
            // Identity checks: the loaded entities must be linked back into player, playerSkill
            // and focusMover, not left as separate objects.
            assertSame(GameMain.entities[0], GameMain.player);
            assertSame(GameMain.entities[1], GameMain.playerSkill);
            assertSame(GameMain.player, Game.focusMover);
            assertEquals(1120, GameMain.player.getPosX());
            assertEquals(2, GameMain.player.getItemCount(7));
        }
    }

    @Test
    public void loadWithNoSaveChangesNothing() throws Exception
    {
        synchronized (Play.start())
        {
            // listRecordStores gives null when no store exists, so it is guarded before asList.
            if (Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains("save"))
            {
                RecordStore.deleteRecordStore("save");
            }
            Play.newGame();
            // The array reference is kept to prove that the failed load did not replace it.
            Mover[] entities = GameMain.entities;
            menuRow(1);
            assertEquals("没有存档", GameMain.toastText);
            assertSame(entities, GameMain.entities);
            assertEquals(4, GameMain.state);
        }
    }
}
