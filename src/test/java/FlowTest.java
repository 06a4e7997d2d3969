/*
 * JUnit tests of the game's screen flow, run against one MicroEmulator instance shared through
 * Play: the mode list, the blinking title prompt, back and exit on the title, refusal of a locked
 * mode, and the flags SaveData keeps in the record store. Game steps run while holding the Flow's
 * lock so its own thread cannot advance the game meanwhile, and display checks wait outside the
 * lock.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

public class FlowTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void modeListOpensAndModeOneShowsTheBlinkingTitle() throws Exception {
        Display.getDisplay(Game.game).setCurrent(Play.flow.modes);
        assertTrue(Play.shows(Play.flow.modes));
        synchronized (Play.flow) {
            Play.mode(1);
        }
        assertTrue(Play.shows(Play.flow));
        synchronized (Play.flow) {
            assertEquals(0, Play.flow.engine.stateCode);
            // At 30 ms a step, 70 steps cover 2100 ms, three 700 ms cycles; showing 500 ms of each
            // gives about 50 frames, and 45 to 55 allows for where the cycle stands at the start.
            int shown = 0;
            for (int frame = 0; frame < 70; frame++) {
                Play.step(30);
                if (promptShows(Play.paint())) {
                    shown++;
                }
            }
            // 500 ms of every 700
            assertTrue("shown in " + shown + " of 70 frames", shown >= 45 && shown <= 55);
        }
    }

    private static boolean promptShows(Image image) {
        int width = image.getWidth();
        int[] row = new int[width * 10];
        // A 10-pixel strip 20 px above the bottom edge is read, and any pure white pixel there
        // counts as the prompt.
        image.getRGB(row, 0, width, 0, image.getHeight() - 20, width, 10);
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backOnTheTitleReturnsToTheModeList() throws Exception {
        synchronized (Play.flow) {
            Play.mode(1);
            Play.command(13);
        }
        assertTrue(Play.shows(Play.flow.modes));
    }

    @Test
    public void exitOnTheTitleQuits() throws Exception {
        Game game = Game.game;
        synchronized (Play.flow) {
            Play.mode(1);
            Play.command(9);
        }
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(20);
        }
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        // the next test starts the game again
        Game.flow = Play.flow = null;
        // Both references are cleared so Play.start launches a new instance instead of returning
        // the exited one's Flow.
        Play.start();
    }

    @Test
    public void aLockedModeDoesNotStart() throws Exception {
        Display.getDisplay(Game.game).setCurrent(Play.flow.modes);
        assertTrue(Play.shows(Play.flow.modes));
        // Index 1 is mode 2, as in Play.mode, which unlocks index m - 1; after 300 ms the mode
        // list must still be current.
        Game.unlockedModes[1] = false;
        Play.flow.startMode(2);
        Thread.sleep(300);
        assertSame(Play.flow.modes, Display.getDisplay(Game.game).getCurrent());
    }

    @Test
    public void saveFlagsAreKeptInTheRecordStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (RecordStoreException e) {
            // none yet
        }
        // Clearing the singleton by reflection makes the constructor run again, and with the store
        // deleted it takes the empty-store path that sets flag 6 to 1.
        Play.set(SaveData.class, "instance", null);
        assertEquals(1, SaveData.getInstance().getFlag(6));
        SaveData.getInstance().clearFlag(6);
        // a restart reads the store again
        Play.set(SaveData.class, "instance", null);
        assertEquals(0, SaveData.getInstance().getFlag(6));
    }
}
