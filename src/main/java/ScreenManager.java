import javax.microedition.lcdui.Graphics;

/**
 * One message at a time in a box over the game, which pauses under it until a select press or a
 * command closes it.
 */
public final class ScreenManager {

    /**
     * False while a message shows, so its closing select does not reach the game.
     */
    public static boolean acceptsSelect = true;

    private boolean initialised;
    private InfoBox box;

    public final void init() {
        initialised = true;
        close();
    }

    public final void show(String text, int style) {
        box = new InfoBox(text, Resources.getScreenWidth() >> 1, 0, Graphics.HCENTER, Resources.getScreenWidth() * 3 / 4);
        box.y = (Resources.getScreenHeight() - box.height) / 2;
        acceptsSelect = false;
    }

    private void close() {
        box = null;
        acceptsSelect = true;
    }

    public final boolean isShowing() {
        return box != null;
    }

    public final boolean isReady() {
        return initialised && box == null;
    }

    /**
     * Nothing in a message moves with time.
     */
    public final void update(int ms) {
    }

    public final void paint(Graphics g) {
        if (box != null) {
            box.paint(g);
        }
    }

    public final void onKey(int keyCode, int action) {
        if (action == 0 && Resources.mapKey(keyCode) == 53) {
            close();
        }
    }

    /**
     * A command key closes the message.
     */
    public final void pressKey(int key, int keys) {
        close();
    }
}
