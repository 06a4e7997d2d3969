import javax.microedition.lcdui.Graphics;

/**
 * Frames and filled bar segments; metrics tells the frame's border in pixels.
 */
public final class Painter {

    private static final int FILL = 2114124;
    private static final int BORDER = 1138336;

    public static final Painter metrics = new Painter(3);

    private final int border;

    private Painter(int border) {
        this.border = border;
    }

    public final int horizontal(int n) {
        return n * border;
    }

    public final int vertical(int n) {
        return n * border;
    }

    /**
     * A filled box with a border of metrics' width; leaves the colour white for text on it.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(BORDER);
        g.fillRect(x, y, w, h);
        g.setColor(FILL);
        g.fillRect(x + metrics.border, y + metrics.border, w - 2 * metrics.border, h - 2 * metrics.border);
        g.setColor(0xffffff);
    }

    /**
     * Filled with colour and outlined in the current colour, which it leaves as it was.
     */
    public static void drawSegment(Graphics g, int x, int y, int w, int h, int colour) {
        int outline = g.getColor();
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        g.setColor(outline);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
