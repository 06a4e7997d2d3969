import javax.microedition.lcdui.Graphics;

/**
 * A centred box with a title and a wrapped message; up and down scroll a message taller than the
 * box.
 */
public final class Dialog {

    /**
     * Milliseconds since the dialog opened.
     */
    int timer;
    private final int width;
    private final int requestedHeight;
    private int height;
    private final String title;
    private final String message;
    private String[] lines;
    private int scroll;
    private boolean closed;

    public Dialog(Game owner, int width, int height, String title, String message) {
        this.width = width;
        this.requestedHeight = height;
        this.title = title;
        this.message = message;
        refresh();
    }

    /**
     * Wraps the message again, for a changed screen; height -1 fits it, up to the screen.
     */
    public final void refresh() {
        int lineHeight = Game.textFont.getHeight();
        lines = Game.textFont.wrap(message, width - 2 * Painter.metrics.horizontal(2));
        height = requestedHeight;
        if (height == -1) {
            height = Math.min((lines.length + 1) * lineHeight + 2 * Painter.metrics.vertical(2), Resources.getScreenHeight());
        }
        scroll = 0;
    }

    /**
     * Returns true once the dialog has closed.
     */
    public final boolean update(int ms) {
        timer += ms;
        return closed;
    }

    public final void close() {
        closed = true;
    }

    public final void paint(Graphics g) {
        int lineHeight = Game.textFont.getHeight();
        int x = (Resources.getScreenWidth() - width) / 2;
        int y = (Resources.getScreenHeight() - height) / 2;
        int top = y + Painter.metrics.vertical(2) + lineHeight;
        Painter.drawFrame(g, x, y, width, height);
        Game.textFont.drawString(g, title, x + width / 2, y + Painter.metrics.vertical(2), 17);
        g.setClip(x, top, width, y + height - Painter.metrics.vertical(2) - top);
        for (int i = 0; i < lines.length; i++) {
            Game.textFont.drawString(g, lines[i], x + width / 2, top + (i - scroll) * lineHeight, 17);
        }
        g.setClip(0, 0, Resources.getScreenWidth(), Resources.getScreenHeight());
    }

    public final void onKey(int keyCode, int action) {
        int rows = (height - 2 * Painter.metrics.vertical(2)) / Game.textFont.getHeight() - 1;
        if (action == 0 && Resources.mapKey(keyCode) == 50 && scroll > 0) {
            scroll--;
        } else if (action == 0 && Resources.mapKey(keyCode) == 56 && scroll < lines.length - rows) {
            scroll++;
        }
    }
}
