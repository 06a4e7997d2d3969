/**
 * The field's art and measures, set by GameEngine.loadStage. Rows are stepCount high; topMargin is
 * the room above the swinging item and topCount the ground at the field's foot.
 */
public final class ScreenLayout {
    public static int arrowWidth;
    public static int arrowHeight;
    public static int topMargin;
    /**
     * Pixels the field is drawn higher, to show the tower below the view.
     */
    public static int scrollY;
    public static boolean fullscreen;

    Sprite leftSprite;
    Sprite rightSprite;
    Sprite centerSprite;
    Sprite bottomSprite;
    Sprite topSprite;
    Sprite frameSprite;
    int frameW;
    int frameH;
    int offsetX;
    int offsetY;
    int stepCount;
    int topCount;
    int scrollStep;
    int rowCount;

    /**
     * Ends the debug full view.
     */
    public final void restoreView() {
        fullscreen = false;
        scrollY = 0;
    }
}
