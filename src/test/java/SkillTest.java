/*
 * Tests casting through playerSkill's activate and advance: the MP cost, the refusals for low
 * level, low MP and being busy, and how each movement type moves and hurts monsters. monsters()
 * starts a new game, ticks twice, and places monsters 7 and 8 at fixed points of the view, so
 * distances and what is on screen are known. Animations are run to their end by drawing onto an
 * offscreen 240×320 image until animDone is set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest
{
    // The two placed monsters with their templates, at the given screen points.
    private static Monster[] monsters(int x1, int y1, int x2, int y2) throws Exception
    {
        Play.newGame();
        Play.ticks(2);
        Monster first = (Monster)GameMain.entities[7];
        Monster second = (Monster)GameMain.entities[8];
        // Positions are relative to World.viewX and viewY, so "on screen" holds wherever the view
        // happens to be.
        first.setPosition(World.viewX + x1, World.viewY + y1);
        second.setPosition(World.viewX + x2, World.viewY + y2);
        return new Monster[] {first, second};
    }

    private static void castDown(Actor actor, int kind, Monster target)
    {
        // The first argument is the caster's level; 99 clears every minimum these tests use.
        assertTrue(actor.activate(99, kind, 0, target.getPosX(), target.getPosY(), 2));
    }

    @Test
    public void key3CastsTheChosenKindForMpAndHurtsAMonster() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Play.ticks(2);
            Monster monster = (Monster)GameMain.entities[7];
            monster.setPosition(player.getPosX() - 40, player.getPosY());
            monster.state = 10;
            // Kind 9 flies along the facing; it needs level 60 and 3 MP.
            Play.press(0);
            for (int i = 0; i < 10; ++i)
            {
                Play.press(8);
            }
            Play.press(4);
            Play.press(0);
            // At the starting level the cast is refused and MP stays at 20; at level 60 it costs 3
            // (20 to 17) and puts the player in state 18.
            Play.press(3);
            assertEquals(20, player.getStat(6));
            player.setStat(0, 60);
            Play.press(3);
            assertEquals(17, player.getStat(6));
            assertEquals(18, player.state);
            int hp = monster.getStat(1);
            // Five ticks give the cast time to reach the monster placed 40 px to the player's
            // left.
            Play.ticks(5);
            assertTrue(monster.getStat(1) < hp);
        }
    }

    @Test
    public void refusalsBusyBelowMinimumAndTooLittleMp() throws Exception
    {
        synchronized (Play.start())
        {
            Unit player = Play.newGame();
            Actor playerSkill = GameMain.playerSkill;
            // Kind 4 needs level 20 and costs nothing; kind 0 costs 23 MP, more than 20.
            assertFalse(playerSkill.activate(19, 4, 0, 0, 0, 0));
            assertFalse(playerSkill.activate(99, 0, 0, 0, 0, 0));
            assertEquals(20, player.getStat(6));
            assertTrue(playerSkill.activate(20, 4, 0, 0, 0, 0));
            // A second activate while the first is still active is refused.
            assertFalse(playerSkill.activate(99, 4, 0, 0, 0, 0));
        }
    }

    @Test
    public void type1StopsAtItsFirstHitAndThenHurtsThere() throws Exception
    {
        synchronized (Play.start())
        {
            Monster[] monsters = monsters(100, 100, 100, 150);
            Actor actor = GameMain.playerSkill;
            castDown(actor, 7, monsters[0]);
            int hp = monsters[0].getStat(1);
            // The first advance only stops the cast at monster 0; the damage of 4 arrives on the
            // second advance.
            actor.advance();
            // It turns into kind 7's next animation and stays put.
            assertEquals(3, actor.direction);
            assertEquals(-1, actor.moveType);
            assertEquals(hp, monsters[0].getStat(1));
            actor.advance();
            assertEquals(monsters[0].getPosY(), actor.getPosY());
            assertEquals(hp - 4, monsters[0].getStat(1));
        }
    }

    @Test
    public void type2HurtsTheAreaUntilItsAnimationEnds() throws Exception
    {
        synchronized (Play.start())
        {
            Monster[] monsters = monsters(100, 100, 200, 250);
            Actor actor = GameMain.playerSkill;
            castDown(actor, 2, monsters[0]);
            int hp = monsters[0].getStat(1);
            actor.advance();
            // Monster 0 loses 28 at once, while monster 1, far off at (200, 250), still has stat 1
            // equal to its stat 9.
            assertEquals(hp - 28, monsters[0].getStat(1));
            assertEquals(monsters[1].getStat(9), monsters[1].getStat(1));
            // Drawing is what moves the animation on; the loop has no cap, so an animation that
            // never ends would hang the test.
            while (!actor.animDone)
            {
                actor.draw(Play.graphics(), World.viewX, World.viewY);
            }
            actor.advance();
            assertFalse(actor.isActive());
        }
    }

    @Test
    public void type6HurtsEveryOpponentOnceItsAnimationEnds() throws Exception
    {
        synchronized (Play.start())
        {
            Monster[] monsters = monsters(20, 20, 200, 250);
            Actor actor = GameMain.playerSkill;
            castDown(actor, 5, monsters[0]);
            actor.advance();
            while (!actor.animDone)
            {
                actor.draw(Play.graphics(), World.viewX, World.viewY);
            }
            actor.advance();
            assertFalse(actor.isActive());
            // Both monsters reach state 4, the near one and the one at (200, 250) alike.
            assertEquals(4, monsters[0].state);
            assertEquals(4, monsters[1].state);
        }
    }

    @Test
    public void type3BouncesOffTheViewEdge() throws Exception
    {
        synchronized (Play.start())
        {
            Monster[] monsters = monsters(20, 20, 20, 60);
            Actor actor = GameMain.playerSkill;
            // Aimed 4 px inside the right edge of the 240 px view, the cast ends one advance later
            // exactly on viewX + 240, with its move type switched to 7.
            assertTrue(actor.activate(99, 3, 0, World.viewX + 236, World.viewY + 100, 4));
            actor.advance();
            assertEquals(World.viewX + 240, actor.getPosX());
            assertEquals(7, actor.moveType);
        }
    }

    @Test
    public void type5StrikesALivingOpponentOnScreenElseLandsBesideThePlayer() throws Exception
    {
        synchronized (Play.start())
        {
            Monster[] monsters = monsters(100, 100, 300, 100);
            Actor actor = GameMain.playerSkill;
            castDown(actor, 4, monsters[0]);
            actor.advance();
            assertEquals(monsters[0].getPosX(), actor.getPosX());
            assertEquals(4, monsters[0].state);

            // monsters() starts a new game, so playerSkill is read again. Monster 0 now sits off
            // screen, so the cast lands 16 px to the right of the player instead.
            monsters = monsters(-100, 100, 300, 100);
            actor = GameMain.playerSkill;
            castDown(actor, 4, monsters[0]);
            actor.advance();
            assertEquals(GameMain.player.getPosX() + 16, actor.getPosX());
        }
    }
}
