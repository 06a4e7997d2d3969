import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it builds the game the first time it starts and opens the mode list.
 */
public final class Game extends MIDlet {

    public static Game game;
    public static Stage stage;
    public static boolean quitRequested;
    public static boolean menuRequested;
    /**
     * The app property Debug: true turns on the debug keys.
     */
    public static boolean debugMode;
    public static BitmapFont textFont;
    public static BitmapFont numberFont;
    public static BitmapFont captionFont;
    public static BitmapFont messageFont;
    /**
     * Mode m starts while index m - 1 is true; finishing a mode's goal sets the next.
     */
    public static boolean[] unlockedModes = {true, false, false, false};
    static Flow flow;

    protected void startApp() {
        if (flow != null) {
            return;
        }
        game = this;
        debugMode = "true".equals(getAppProperty("Debug"));
        textFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        numberFont = new BitmapFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        captionFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        messageFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        flow = new Flow();
        flow.engine = new GameEngine(textFont, numberFont, captionFont, messageFont);
        stage = new Stage();
        GameEngine.preloadStrings();
        Display.getDisplay(this).setCurrent(flow.modes);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Fills the top percent of the screen with the backdrop colour; leaves white for text on it.
     */
    public static void drawBackdrop(Graphics g, int percent) {
        g.setColor(1220047);
        g.fillRect(0, 0, Resources.getScreenWidth(), Resources.getScreenHeight() * percent / 100);
        g.setColor(0xffffff);
    }
}
