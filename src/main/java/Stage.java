import javax.microedition.lcdui.Graphics;

/**
 * The bonus stage after a collected bonus: select collects items until the time or the limit of
 * the mode is reached.
 */
public final class Stage {

    /**
     * Milliseconds and items of the stage, one entry per mode.
     */
    final int[] stageTimes = {10000, 10000, 10000};
    final int[] stageLimits = {20, 20, 20};
    private int elapsed;
    private int collected;

    public final void reset() {
        elapsed = 0;
        collected = 0;
    }

    /**
     * Returns 24 once time has passed or limit items are collected, after adding them to
     * GameData.targetCount; else -1.
     */
    public final int update(int ms, int time, int limit, int unused) {
        elapsed += ms;
        if (elapsed >= time || collected >= limit) {
            GameData.targetCount += collected;
            collected = 0;
            return 24;
        }
        return -1;
    }

    public final void onKey(int keyCode, int action) {
        if (action == 0 && Resources.mapKey(keyCode) == 53) {
            collected++;
        }
    }

    public final void paint(Graphics g, int x, int y, int time, int unused) {
        g.setColor(0xffffff);
        Game.messageFont.drawString(g, "" + Math.max(0, (time - elapsed + 999) / 1000), x + Resources.getScreenWidth() / 2, y + 4, 17);
        Game.messageFont.drawString(g, "" + collected, x + Resources.getScreenWidth() / 2, y + 4 + Game.messageFont.getHeight(), 17);
    }
}
