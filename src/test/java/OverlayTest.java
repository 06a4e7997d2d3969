/*
 * JUnit tests of what is drawn over the round: mode hints, the game-over dialog, the level-end
 * banner and the once-per-save bonus banner. They read private state such as the ScreenManager's
 * box, the engine's dialog and the pending message through Play's reflection helpers. Each test
 * holds the Flow's lock while it steps the game by hand.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

public class OverlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    private static String message() throws Exception {
        Object box = Play.get(GameEngine.screenManager, "box");
        // The message is the box's first line, or null while no box is open.
        return box == null ? null : ((String[]) Play.get(box, "lines"))[0];
    }

    @Test
    public void aModeShowsItsFixedHintFirstThenOneOfThreeAndTheRoundWaitsUnderIt() throws Exception {
        synchronized (Play.flow) {
            // With hintShown reset mode 2 shows its fixed first hint; starting it again picks one
            // of three.
            Play.set(GameEngine.class, "hintShown", Boolean.FALSE);
            Game.unlockedModes[1] = true;
            Play.flow.startMode(2);
            assertEquals("[213]", message());
            Play.key(53);
            assertNull(message());
            Play.flow.startMode(2);
            String hint = message();
            assertTrue(hint, hint.equals("[215]") || hint.equals("[216]") || hint.equals("[217]"));
            Play.key(53);
            // mode 3 keeps its own first hint
            Play.set(GameEngine.class, "renovationHintShown", Boolean.FALSE);
            Game.unlockedModes[2] = true;
            Play.flow.startMode(3);
            assertEquals("[218]", message());
            Play.key(53);
            Play.play();
            GameEngine.screenManager.show("[81]", 0);
            // While the box is open 300 ms of steps leave the time unchanged; after select closes
            // it, two 30 ms steps let it advance.
            int time = GameData.timeValue;
            Play.step(300);
            assertEquals(time, GameData.timeValue);
            Play.key(53);
            Play.step(60);
            assertTrue(GameData.timeValue > time);
        }
    }

    @Test
    public void gameOverOpensTheDialogInModesOneAndThreeAndSelectGoesOn() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.play();
            Play.gameOver();
            Play.step(600);
            Object dialog = Play.get(Play.flow.engine, "dialog");
            assertNotNull(dialog);
            assertEquals("[81]", Play.get(dialog, "title"));
            // The dialog is 60 percent of the screen width, so a 240 px screen gives 144.
            assertEquals(Resources.getScreenWidth() * 60 / 100, ((Integer) Play.get(dialog, "width")).intValue());
            Play.paint();
            Play.key(53);
            Play.step(60);
            assertTrue(Play.flow.results);
            Play.mode(2);
            Play.play();
            Play.gameOver();
            // In mode 2 the round ends with no dialog even after 2000 ms of steps.
            Play.step(2000);
            assertNull(Play.get(Play.flow.engine, "dialog"));
        }
    }

    @Test
    public void aLevelEndQueuesItsBannerOnceAndTheBannerScrollsInThenCloses() throws Exception {
        synchronized (Play.flow) {
            GameEngine.unlocked[1] = false;
            // Debug mode lets key 51 end the level at once; it is switched off before the banner
            // is stepped.
            Game.debugMode = true;
            Play.mode(1);
            Play.play();
            Play.key(51);
            Game.debugMode = false;
            Play.step(30);
            ProgressBar bar = (ProgressBar) Play.get(Play.flow.engine, "progressBar");
            assertEquals(Config.messages[1], bar.label);
            assertEquals(0, ProgressBar.timer);
            // Up to 400 steps of 30 ms, twelve seconds, are allowed for the banner to scroll in.
            for (int i = 0; i < 400 && !bar.finished; i++) {
                Play.step(30);
                Play.paint();
            }
            assertTrue(bar.finished);
            // The banner still holds a non-negative timer 3900 ms later, and 200 ms after that the
            // timer is -3, the value these tests see when no banner is up.
            Play.step(3900);
            assertTrue(ProgressBar.timer >= 0);
            Play.step(200);
            assertEquals(-3, ProgressBar.timer);
            GameEngine.markUnlocked(1);
            // Marking level 1 again queues nothing: pendingMessage stays -1.
            assertEquals(Integer.valueOf(-1), Play.get(GameEngine.class, "pendingMessage"));
        }
    }

    @Test
    public void theBonusBannerComesOncePerSaveAfterAnyMessageAndSelectSkipsIt() throws Exception {
        synchronized (Play.flow) {
            try {
                // Deleting the store and clearing the singleton resets the flags, so the bonus
                // banner counts as not yet shown.
                RecordStore.deleteRecordStore("save");
            } catch (RecordStoreException e) {
                // none yet
            }
            Play.set(SaveData.class, "instance", null);
            Play.mode(1);
            Play.play();
            GameEngine.screenManager.show("[81]", 0);
            // The bonus is unlocked while a message is open: the banner waits at -3 until select
            // closes the box, then starts; a second select skips it to -2 and one step later it is
            // gone at -3.
            GameEngine.unlockBonus(0);
            Play.step(60);
            assertEquals(-3, ProgressBar.timer);
            Play.key(53);
            Play.step(60);
            assertTrue(ProgressBar.timer >= 0);
            Play.key(53);
            assertEquals(-2, ProgressBar.timer);
            Play.step(30);
            assertEquals(-3, ProgressBar.timer);
            // A second unlock in the same save queues no banner.
            GameEngine.unlockBonus(0);
            assertEquals(Integer.valueOf(-1), Play.get(GameEngine.class, "pendingMessage"));
        }
    }
}
