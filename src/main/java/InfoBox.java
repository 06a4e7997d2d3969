import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width, in a frame; anchor HCENTER puts x at the centre, else at the left.
 */
public final class InfoBox {

    private final String[] lines;
    private final int x;
    int y;
    private final int width;
    final int height;

    public InfoBox(String text, int x, int y, int anchor, int width) {
        lines = Game.textFont.wrap(text, width - 2 * Painter.metrics.horizontal(2));
        this.x = (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : x;
        this.y = y;
        this.width = width;
        height = lines.length * Game.textFont.getHeight() + 2 * Painter.metrics.vertical(2);
    }

    public final void paint(Graphics g) {
        Painter.drawFrame(g, x, y, width, height);
        for (int i = 0; i < lines.length; i++) {
            Game.textFont.drawString(g, lines[i], x + width / 2, y + Painter.metrics.vertical(2) + i * Game.textFont.getHeight(), 17);
        }
    }
}
