/**
 * The banner GameEngine draws and times; see its comment on timer for the protocol.
 */
public final class ProgressBar {

    /**
     * -3 hidden, -1 start counting on the next update, -2 hide on the next update, 0 or more the
     * milliseconds shown.
     */
    public static int timer = -3;
    final int baseY;
    final BitmapFont font = Game.messageFont;
    String label;
    int textWidth;
    /**
     * 1 lets select skip the banner.
     */
    int mode;
    boolean finished;

    public ProgressBar(int baseY) {
        this.baseY = baseY;
    }

    public final void open(String label, int mode) {
        this.label = label;
        textWidth = font.stringWidth(label);
        this.mode = mode;
        finished = false;
        timer = -1;
    }

    /**
     * The first call centres the text and counts 4000 ms again; the second hides the bar.
     */
    public final void finish() {
        if (!finished) {
            finished = true;
            timer = 0;
        } else {
            timer = -3;
        }
    }
}
