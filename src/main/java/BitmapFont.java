import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the graphics' current colour, over a device font.
 */
public final class BitmapFont {

    private final Font font;

    public BitmapFont(Font font) {
        this.font = font;
    }

    /**
     * anchor as lcdui: 17 is TOP | HCENTER, 20 TOP | LEFT.
     */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    /**
     * Splits text into lines no wider than width, breaking at spaces where a word fits.
     */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            int space = text.lastIndexOf(' ', end);
            if (end < text.length() && space > start) {
                end = space;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
