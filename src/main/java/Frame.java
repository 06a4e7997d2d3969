import javax.microedition.lcdui.Image;

/**
 * One frame of a Sprite; the offsets say where the art leaves room for something drawn on it.
 */
public final class Frame {
    int width;
    int height;
    int offsetX;
    int offsetY;
    Image image;
}
