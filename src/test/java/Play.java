import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet Game once in MicroEmulator's headless mode and plays it by hand: callers hold
 * the Flow's lock, so its own thread waits while a test steps the game.
 */
final class Play {

    static Flow flow;

    static Flow start() throws Exception {
        if (flow == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--appclassloader", "system", "Game"});
            while (Game.flow == null) {
                Thread.sleep(20);
            }
            flow = Game.flow;
        }
        return flow;
    }

    /**
     * Starts mode m with a fresh round and closes its hint; the title shows.
     */
    static void mode(int m) {
        Game.unlockedModes[m - 1] = true;
        flow.startMode(m);
        step(30);
        key(53);
        step(60);
    }

    /**
     * From the title to play.
     */
    static void play() {
        key(53);
        step(GameData.getType() == 3 ? 90 : 2300);
    }

    /**
     * Waits for the display to show d; call it without the Flow's lock.
     */
    static boolean shows(Displayable d) throws InterruptedException {
        for (int i = 0; i < 100 && Display.getDisplay(Game.game).getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(Game.game).getCurrent() == d;
    }

    static void step(int ms) {
        for (int t = 0; t < ms; t += 30) {
            flow.tick(30);
        }
    }

    static void key(int code) {
        flow.keyPressed(code);
        flow.keyReleased(code);
    }

    static void command(int id) {
        flow.commandAction(new Command("", Command.SCREEN, id), flow);
        step(60);
    }

    /**
     * Drops the swinging item at x and lets it land.
     */
    static void drop(int x) throws Exception {
        set(data(), "swingX", Integer.valueOf(x * 1000));
        key(53);
        step(300);
    }

    /**
     * Three misses on an empty stack end the round: state 4.
     */
    static void gameOver() throws Exception {
        for (int life = 0; life < 3; life++) {
            drop(28);
            step(1200);
        }
    }

    static int state() {
        return flow.engine.stateCode;
    }

    static GameData data() throws Exception {
        return (GameData) get(flow.engine, "gameData");
    }

    static Image paint() {
        Image image = Image.createImage(Resources.getScreenWidth(), Resources.getScreenHeight());
        flow.paint(image.getGraphics());
        return image;
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
