/*
 * JUnit tests of what follows a round: commands at game over, the two ways the bonus stage ends,
 * the item-to-coin count-up and its skip, scrolling rows on a short screen, and how OK, back and
 * retry restart rounds and unlock the next mode for each mode type. Each test drives the one
 * shared game through Play while holding the Flow's lock. It then inspects Flow.resultScreen and
 * GameData statics, some private fields by reflection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResultsTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static String[] labels() throws Exception {
        return (String[]) Play.get(Flow.resultScreen, "labels");
    }

    /**
     * The screen's frame and the title box are drawn in the frame's border colour.
     */
    private static void framesDrawn() {
        Image image = Play.paint();
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Only the low 24 bits are compared, so the alpha the image reports does not matter.
        assertEquals(1138336, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, Resources.getScreenWidth() / 2, 6, 1, 1);
        assertEquals(1138336, pixel[0] & 0xffffff);
    }

    @Test
    public void nextAtGameOverWithoutTheBonusShowsTheResults() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.play();
            Play.gameOver();
            Play.command(1);
            assertTrue(Play.flow.results);
            assertEquals(1, GameData.resultType);
            framesDrawn();
        }
    }

    private static void bonusStage() throws Exception {
        Play.mode(1);
        Play.play();
        // Eight centred drops collect the bonus; with lives set to 1 the off-centre drop at 20
        // ends the round, and command 1 then opens the bonus stage, state 6.
        for (int i = 0; i < 8; i++) {
            Play.drop(88);
        }
        assertTrue(GameEngine.bonusCollected);
        Play.set(Play.data(), "lives", Integer.valueOf(1));
        Play.drop(20);
        Play.step(60);
        Play.command(1);
        assertEquals(6, Play.state());
    }

    @Test
    public void theBonusStageEndsWhenItsTimeRunsOut() throws Exception {
        synchronized (Play.flow) {
            bonusStage();
            Play.key(53);
            Play.key(53);
            // Two selects, then 9500 ms keep the 10000 ms stage running and 600 ms more end it;
            // targetCount 3 is the one item from the round plus the two collected.
            Play.step(9500);
            assertFalse(Play.flow.results);
            Play.step(600);
            assertTrue(Play.flow.results);
            assertEquals(3, GameData.targetCount);
        }
    }

    @Test
    public void theBonusStageEndsAtItsLimit() throws Exception {
        synchronized (Play.flow) {
            bonusStage();
            for (int i = 0; i < 20; i++) {
                Play.key(53);
            }
            Play.step(30);
            assertTrue(Play.flow.results);
            // Twenty selects reach the limit of 20, so the next update ends the stage and adds
            // them: 1 + 20 = 21.
            assertEquals(21, GameData.targetCount);
        }
    }

    @Test
    public void retryAtGameOverStartsAFreshRound() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.play();
            Play.drop(88);
            Play.gameOver();
            // Command 23 retries: state 1 is play, score and count restart and lives are back to
            // 3, so one drop now counts 1, not 2.
            Play.command(23);
            assertEquals(1, Play.state());
            assertEquals(0, GameData.score);
            assertEquals(3, Play.data().getLives());
            Play.drop(88);
            assertEquals(1, GameData.getCount());
        }
    }

    private static void typeOneResults(int items) throws Exception {
        Play.mode(1);
        Play.play();
        Play.gameOver();
        // targetCount is set after the round so the results count exactly these items.
        GameData.targetCount = items;
        Play.command(1);
    }

    @Test
    public void itemsCountUpIntoCoinsAfterTwoSeconds() throws Exception {
        synchronized (Play.flow) {
            typeOneResults(3);
            int coins = GameData.coins;
            // The count waits two seconds of real time, hence the sleep; each item then adds 10
            // coins, one after the first 60 ms of steps and all three after 150 ms more.
            Play.step(300);
            assertEquals(coins, GameData.coins);
            Thread.sleep(2100);
            Play.step(60);
            assertEquals(coins + 10, GameData.coins);
            Play.step(150);
            assertEquals(coins + 30, GameData.coins);
            assertEquals("3", labels()[8]);
            assertTrue(Flow.resultScreen.trans);
        }
    }

    @Test
    public void selectSkipsTheCountUp() throws Exception {
        synchronized (Play.flow) {
            typeOneResults(4);
            int coins = GameData.coins;
            // Select alone skips the count: one step later all four items, 40 coins, are added and
            // trans is set.
            Play.flow.keyPressed(53);
            Play.step(30);
            assertEquals(coins + 40, GameData.coins);
            assertTrue(Flow.resultScreen.trans);
        }
    }

    @Test
    public void theRowsScrollOnAShortScreen() throws Exception {
        synchronized (Play.flow) {
            typeOneResults(0);
            // An 80 px high canvas is registered in place of the Flow so the new ResultScreen lays
            // out for a short screen; the finally block registers the Flow again for the other
            // tests.
            Resources.register(new Canvas() {
                public int getHeight() {
                    return 80;
                }

                protected void paint(Graphics g) {
                }
            });
            try {
                ResultScreen results = new ResultScreen();
                results.start();
                results.paint(Image.createImage(Resources.getScreenWidth(), 80).getGraphics());
                assertEquals(Boolean.TRUE, Play.get(results, "scrolling"));
                results.update(300);
                assertTrue(((Integer) Play.get(results, "scrollOffset")).intValue() > 0);
            } finally {
                Resources.register(Play.flow);
            }
        }
    }

    @Test
    public void okAfterTheCountPlaysAgainAndAMetGoalOpensTheNextMode() throws Exception {
        synchronized (Play.flow) {
            typeOneResults(0);
            // Setting trans ends the count-up, so command 23 acts as OK.
            Flow.resultScreen.trans = true;
            Game.unlockedModes[1] = false;
            Play.command(23);
            assertFalse(Play.flow.results);
            assertFalse(Game.unlockedModes[1]);
            Play.step(60);
            assertEquals(1, Play.state());
            typeOneResults(0);
            Flow.resultScreen.trans = true;
            // With levelCount 8 mode 1's goal is met and OK unlocks mode 2 at index 1; with 0 it
            // stays locked.
            GameData.levelCount = 8;
            Play.command(23);
            assertTrue(Game.unlockedModes[1]);
            Play.step(60);
            assertEquals(1, Play.state());
        }
    }

    @Test
    public void backOnTheResultsShowsTheTitleOfAFreshRound() throws Exception {
        synchronized (Play.flow) {
            typeOneResults(0);
            Flow.resultScreen.trans = true;
            Play.command(13);
            assertFalse(Play.flow.results);
            assertEquals(0, Play.state());
            assertEquals(3, Play.data().getLives());
        }
    }

    @Test
    public void modeTwoShowsPlayersAndTimeAndAlwaysMeetsItsGoal() throws Exception {
        synchronized (Play.flow) {
            Play.mode(2);
            Play.play();
            Play.gameOver();
            Play.command(1);
            assertEquals(2, GameData.resultType);
            // Label 1 is the player count, 1 here.
            assertEquals("1", labels()[1]);
            framesDrawn();
            // Mode 2 meets its goal whatever the round did, so OK unlocks mode 3.
            Game.unlockedModes[2] = false;
            Play.command(23);
            assertTrue(Game.unlockedModes[2]);
        }
    }

    @Test
    public void modeThreeShowsItsThreeRowsAndNeedsTwentyItems() throws Exception {
        synchronized (Play.flow) {
            Play.mode(3);
            Play.play();
            Play.drop(88);
            Play.gameOver();
            Play.command(1);
            assertEquals(3, GameData.resultType);
            // Labels 1, 3 and 5 hold the three rows' values, the first being the final score.
            assertEquals("" + GameData.finalScore, labels()[1]);
            assertEquals("0", labels()[3]);
            assertEquals("1", labels()[5]);
            framesDrawn();
            Play.command(23);
            // One placed item is far short of twenty, so mode 4 at index 3 stays locked.
            assertFalse(Game.unlockedModes[3]);
        }
    }
}
