/*
 * JUnit tests of combat, drops and death. Each test holds the monitor returned by Play.start for
 * its whole body, begins with Play.newGame, moves the game with Play.ticks and Play.press, and
 * checks states and stats of the player and monsters.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest
{
    // A placed monster, its template applied, held still right in front of the player.
    private static Monster monsterInFront(Unit player)
    {
        // Two ticks let the placed monster's first-tick setup run before the test overrides its
        // stats.
        Play.ticks(2);
        Monster monster = (Monster)Play.find(Monster.class, 14);
        // 32 pixels lower in x, at the same y as the player.
        monster.setPosition(player.getPosX() - 32, player.getPosY());
        monster.state = 10;
        // No misses, so each hit lands.
        monster.setStat(4, 0);
        return monster;
    }

    // The damage one press of 5 deals.
    private static int hit(Unit player, Monster monster)
    {
        int hp = monster.getStat(1);
        Play.press(5);
        // Six ticks are enough for the attack to finish, which the check that the player is
        // standing again confirms.
        Play.ticks(6);
        assertEquals(0, player.state);
        return hp - monster.getStat(1);
    }

    @Test
    public void aHitThatKillsGivesXpALevelAndPoints() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Monster monster = monsterInFront(player);
            monster.setStat(1, 1);
            // Stat 10 is what the kill is worth in xp.
            monster.setStat(10, 100);
            hit(player, monster);
            assertEquals(4, monster.state);
            assertEquals(1, player.getStat(0));
            // Of the 100 xp, 67 go into the level gained and the remainder stays in stat 7.
            assertEquals(100 - 67, player.getStat(7));
            assertEquals(5, player.prestige);
            assertEquals("升级！得到点数。", GameMain.toastText);
        }
    }

    @Test
    public void damageMissAndDoubleBands() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Monster monster = monsterInFront(player);
            monster.setStat(1, 100);
            // Attack 7 against defence 3: 49 / 3 / 3.
            player.setStat(5, 0);
            // The base band: 49 / 3 / 3 rounds down to 5.
            assertEquals(5, hit(player, monster));
            monster.state = 10;
            // With stat 5 above 1000, every hit falls in the double band, so 5 becomes 10.
            player.setStat(5, 1001);
            assertEquals(10, hit(player, monster));
            monster.state = 10;
            // The monster's stat 4 above 1000 makes every hit miss.
            monster.setStat(4, 1001);
            assertEquals(0, hit(player, monster));
        }
    }

    @Test
    public void oneLevelPerKillAndTheLevelGapDividesXp() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Monster monster = monsterInFront(player);
            monster.setStat(10, 10000);
            // Even 10000 xp from a single kill raises the level only to 1.
            monster.changeHealth(-1000);
            assertEquals(1, player.getStat(0));

            player = Play.newGame();
            monster = monsterInFront(player);
            // Two levels above the monster, 60 xp arrives as 20.
            player.setStat(0, monster.getStat(0) + 2);
            monster.setStat(10, 60);
            monster.changeHealth(-1000);
            assertEquals(20, player.getStat(7));
        }
    }

    @Test
    public void aPooledMonsterWakesOffScreenAndHitsThePlayer() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            // The player's misses are turned off, as monsterInFront does for the monster, so the
            // monster's hits land.
            player.setStat(4, 0);
            // The pool sits at the end of the entities, so the last entry is a dormant monster.
            Monster pooled = (Monster)GameMain.entities[GameMain.entityCount - 1];
            assertEquals(5, pooled.state);
            // Up to 1000 ticks for it to leave the dormant states 5 and 6.
            for (int i = 0; i < 1000 && (pooled.state == 5 || pooled.state == 6); ++i)
            {
                Play.ticks(1);
            }
            assertEquals(7, pooled.state);
            // A 64 by 64 box around its position lies wholly outside the 240 by 274 view.
            assertFalse(Sprites.isOnScreen(pooled.getPosX() - 32 - World.viewX, pooled.getPosY() - 32 - World.viewY, 64, 64));
            // Hurt, it stops wandering and chases.
            pooled.changeHealth(-1);
            for (int i = 0; i < 300 && pooled.state != 3; ++i)
            {
                Play.ticks(1);
            }
            assertEquals(3, pooled.state);
            assertTrue(player.getStat(1) < player.getStat(9));
        }
    }

    @Test
    public void aDropIsPickedUpIntoTheBag() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Monster monster = monsterInFront(player);
            // Every death drops the first kind.
            GameMain.dropTable = new byte[] {100, 3, 1};
            monster.changeHealth(-1000);
            // Ten ticks carry the dead monster to state 15, where it lies as a drop.
            Play.ticks(10);
            assertEquals(15, monster.state);
            player.setPosition(monster.getPosX(), monster.getPosY());
            // One tick runs the pickup in Game.tick: the monster returns to the pool and one of
            // item 3 enters the bag.
            Play.ticks(1);
            assertEquals(5, monster.state);
            assertEquals(1, player.getItemCount(3));
        }
    }

    @Test
    public void deathRevivesWithLivesElseTheGameIsOver() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            player.lives = 1;
            player.setStat(6, 0);
            // 30 damage is enough to kill the new player; the life just set is spent on reviving.
            player.changeHealth(-30);
            Play.ticks(10);
            assertEquals(0, player.lives);
            assertEquals("复活", GameMain.toastText);
            // Revived with MP refilled, and HP climbs back a point a tick.
            assertEquals(player.getStat(10), player.getStat(6));
            int hp = player.getStat(1);
            Play.ticks(10);
            // One point of HP per tick, over 10 ticks.
            assertEquals(hp + 10, player.getStat(1));
            player.changeHealth(-100);
            Play.ticks(10);
            // With no lives left, the game ends in state 37, and 5 then starts a new game with a
            // new player.
            assertEquals(37, GameMain.state);
            Play.press(5);
            assertEquals(1, GameMain.state);
            assertNotSame(player, GameMain.player);
        }
    }
}
