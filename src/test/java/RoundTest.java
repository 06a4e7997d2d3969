/*
 * JUnit tests of play within a round: the intro before play, the rating of drops by their offset,
 * losing lives down to game over, the level end after ten items with the perfect-drop bonus, mode
 * 3's stock running out, and the debug keys. Play.drop sets the swinging item's position directly
 * and presses select, so each drop lands at a chosen x. Afterwards the tests read GameData statics
 * and private fields.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field is 160 px wide from x 8, so the first item is rated against its centre, x 88; items
 * are 40 px wide.
 */
public class RoundTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static EffectQueue effects() throws Exception {
        return (EffectQueue) Play.get(Play.data(), "effects");
    }

    @Test
    public void selectOnTheTitlePlaysTheIntroThenPlayWithMusic() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.key(53);
            Play.step(60);
            // State 7 is the intro, which after about 2300 ms turns into state 1, play, with sound
            // 9; mode 3 goes straight to play.
            assertEquals(7, Play.state());
            Play.step(2300);
            assertEquals(1, Play.state());
            assertEquals(Integer.valueOf(9), Play.get(Resources.class, "playingSound"));
            Play.mode(3);
            Play.key(53);
            Play.step(60);
            assertEquals(1, Play.state());
        }
    }

    @Test
    public void dropsAreRatedByTheirOffsetFromTheItemBelow() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.play();
            // the flash lasts until the 700 ms counter next runs out
            Play.set(Play.flow.engine, "idleTicks", Integer.valueOf(0));
            Play.drop(88);
            assertEquals(1, GameData.count1);
            assertTrue(GameData.scoreFlash);
            assertEquals(0, effects().kinds[0]);
            assertEquals(0, effects().style[0]);
            // Each offset is taken from the item placed before: 98 - 88 = 10, 98 - 78 = 20 and 117
            // - 78 = 39 give the second, third and fourth ratings, worth 30, 20 and 10 after the
            // first's 40.
            Play.drop(98);
            Play.drop(78);
            Play.drop(117);
            assertEquals(1, GameData.count2);
            assertEquals(1, GameData.count3);
            assertEquals(1, GameData.count4);
            assertEquals(4, GameData.getCount());
            assertEquals(40 + 30 + 20 + 10, GameData.score);
            // an offset of a whole item width misses
            Play.drop(77);
            // 117 - 77 = 40, so the miss adds no item, costs a life and waits in waitState until
            // 1200 ms later the state is 0 again.
            assertEquals(4, GameData.getCount());
            assertEquals(2, Play.data().getLives());
            assertEquals(GameData.waitState, GameData.state);
            Play.step(1200);
            assertEquals(0, GameData.state);
            Play.paint();
        }
    }

    @Test
    public void theLastLifeAlertsAndGameOverComesOnce() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.play();
            Play.drop(28);
            Play.step(1200);
            Play.drop(28);
            // After the second miss one life is left, so the alert level is 1.
            assertEquals(1, GameData.alertLevel);
            Play.step(1200);
            Play.drop(28);
            Play.step(60);
            assertEquals(4, Play.state());
            assertEquals("0", ResultScreen.getMessage());
            // gameOver is cleared by hand to check that the round does not set it a second time
            // over the next 600 ms.
            GameData.gameOver = false;
            Play.step(600);
            assertFalse(GameData.gameOver);
            Play.paint();
        }
    }

    @Test
    public void tenItemsEndALevelAndPerfectBonusDropsCollectTheBonus() throws Exception {
        synchronized (Play.flow) {
            GameEngine.unlocked[1] = false;
            Play.mode(1);
            Play.play();
            for (int i = 0; i < 7; i++) {
                Play.drop(88);
            }
            // Seven centred drops switch on bonus mode without yet collecting the bonus.
            assertTrue(Play.data().bonusMode);
            assertFalse(GameEngine.bonusCollected);
            // the hold pointer: pointerDim, then after 2000 ms without a select the pointer
            for (int i = 0; i < 90; i++) {
                // 90 steps of 30 ms make 2700 ms, past the 2000 ms wait.
                Play.step(30);
                Play.paint();
            }
            assertTrue(GameData.holdStarted);
            assertTrue(GameEngine.holdTicks > 0);
            // The eighth centred drop, perfect in bonus mode, collects the bonus and adds one
            // target item; the tenth ends level 1, raises the level to 2, adds two more targets
            // and unlocks index 1.
            Play.drop(88);
            assertEquals(0, GameEngine.holdTicks);
            assertTrue(GameEngine.bonusCollected);
            assertEquals(1, GameData.targetCount);
            assertTrue(java.util.Arrays.toString(effects().kinds).indexOf("1") != -1);
            Play.drop(88);
            Play.drop(88);
            assertEquals(2, GameData.level);
            assertEquals(1, GameData.levelCount);
            assertEquals(3, GameData.targetCount);
            assertTrue(GameEngine.unlocked[1]);
            assertFalse(Play.data().bonusMode);
        }
    }

    @Test
    public void modeThreeEndsWhenItsStockRunsOut() throws Exception {
        synchronized (Play.flow) {
            Play.mode(3);
            Play.play();
            Play.drop(88);
            // Each drop takes one from the stock, 29 after the first; with 1 left the next drop
            // uses the last and the round ends in state 4.
            assertEquals(29, GameData.counterValue);
            assertEquals(1, GameData.itemsPlaced);
            Play.paint();
            GameData.counterValue = 1;
            Play.drop(88);
            Play.step(60);
            assertEquals(4, Play.state());
        }
    }

    @Test
    public void debugKeys() throws Exception {
        synchronized (Play.flow) {
            Game.debugMode = true;
            Play.mode(1);
            Play.play();
            // Keys 35 and 49 toggle the fps and hitbox overlays, so the later presses switch them
            // off again; key 48 freezes the frame.
            Play.key(35);
            Play.key(49);
            assertTrue(GameEngine.showFps && GameEngine.showHitboxes);
            Play.paint();
            Play.key(35);
            Play.key(49);
            Play.key(48);
            // a held select waits too while the frame is frozen
            Play.flow.keyPressed(53);
            Play.step(60);
            // While the frame is frozen, select does not set awaitingRelease.
            assertFalse(Play.data().awaitingRelease);
            Play.flow.keyReleased(53);
            Object swing = Play.get(Play.data(), "swingX");
            int position = Play.data().progress.getPosition();
            // Key 50 moves the progress on by 708 while 300 ms of frozen steps leave the swinging
            // position as it was.
            Play.key(50);
            Play.step(300);
            assertEquals(swing, Play.get(Play.data(), "swingX"));
            assertEquals(position + 708, Play.data().progress.getPosition());
            Play.key(48);
            // Key 42 toggles the debug full view, which lifts the field by arrowHeight; the second
            // press restores it.
            Play.key(42);
            assertTrue(ScreenLayout.fullscreen);
            assertEquals(ScreenLayout.arrowHeight, ScreenLayout.scrollY);
            Play.key(42);
            assertFalse(ScreenLayout.fullscreen);
            assertEquals(0, ScreenLayout.scrollY);
            // Key 51 ends the level, so level 2 follows.
            Play.key(51);
            assertEquals(2, GameData.level);
            Game.debugMode = false;
        }
    }
}
