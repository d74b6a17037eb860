/*
 * JUnit tests of the menu and the bag, driven by key presses: 0 opens and closes the menu, 8 moves
 * down a row, 2 moves up, 5 acts and 4 undoes on skill rows. They check that the world pauses,
 * that points are spent and refunded, that upgrades stop at three, and how items move between
 * slots and the bag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
    /**
     * Moves down by the given number of rows from the current row; just after the menu opens, that
     * is row 0.
     */
    private static void row(int row)
    {
        for (int i = 0; i < row; ++i)
        {
            Play.press(8);
        }
    }

    @Test
    public void trainSpendsAPointAndUntrainGivesItBack() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Play.press(0);
            assertEquals(4, GameMain.state);
            int tick = player.animTick;
            Play.ticks(5);
            // The world is paused in the menu, so the player's animation does not advance.
            assertEquals(tick, player.animTick);
            Play.press(5);
            // With no points, training changes nothing.
            assertEquals(0, player.getSkillCount(0));
            player.prestige = 1;
            // Skill 0 raises stat 2, the attack.
            Play.press(5);
            assertEquals(1, player.getSkillCount(0));
            assertEquals(0, player.prestige);
            // Attack goes from 7 to 8.
            assertEquals(8, player.getStat(2));
            Play.press(4);
            assertEquals(0, player.getSkillCount(0));
            assertEquals(1, player.prestige);
            assertEquals(7, player.getStat(2));
            Play.press(4);
            // Untraining at zero is refused and leaves the count at 0.
            assertEquals(0, player.getSkillCount(0));
            Play.press(0);
            assertEquals(1, GameMain.state);
        }
    }

    @Test
    public void anUpgradeCountsUpToThree() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Play.press(0);
            // Row 5 is upgrade 0; the fourth press leaves the count at 3.
            row(5);
            for (int i = 0; i < 4; ++i)
            {
                Play.press(5);
            }
            assertEquals(3, player.getUpgradeCount(0));
            // Bonus 10: stat 13's multiplier is 1.1 cubed.
            assertEquals(133, player.getStat(13));
        }
    }

    @Test
    public void anItemMovesFromItsSlotToTheBagAndBack() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Play.press(0);
            // With the bag empty, row 13 is slot 2, which holds item 15.
            row(13);
            Play.press(5);
            assertEquals(0, player.slotIds[2]);
            assertEquals(1, player.getItemCount(15));
            // Row 11 is now the bag's first entry.
            Play.press(2);
            Play.press(2);
            Play.press(5);
            // Slots hold the item id plus one, so 16 is item 15.
            assertEquals(16, player.slotIds[0]);
            assertEquals(0, player.itemCount);
        }
    }

    @Test
    public void itemsMergeAndARemovalShiftsTheRest() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            player.addItemEntry(5, 2, true);
            player.addItemEntry(6, 1, true);
            player.addItemEntry(5, 3, true);
            assertEquals(2, player.itemCount);
            // The same id merges into one entry: 2 + 3 makes 5.
            assertEquals(5, player.getItemCount(5));
            player.reduceItemCount(0, 5);
            assertEquals(1, player.itemCount);
            // Using up the first entry removes it, and the next entry moves to the front.
            assertEquals(6, player.items[0]);
            // Taking more than the bag holds fails; taking the exact count then succeeds and
            // empties the bag.
            assertFalse(player.takeItem(6, 2));
            assertTrue(player.takeItem(6, 1));
            assertEquals(0, player.itemCount);
            // A count above 127 is kept unsigned: releasing one leaves the rest.
            player.addItemEntry(6, 200, true);
            player.releaseItem(0, 0);
            assertEquals(199, player.getItemCount(6));
        }
    }
}
