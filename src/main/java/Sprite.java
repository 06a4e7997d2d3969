/*
 * Builds a sprite from one line of the text table /sprites.txt, which is read once and cached for
 * every later sprite. The constructor splits the line into space-separated tokens, turns each
 * frame size into an outlined blank image, and keeps the frame time, loop count and bar segment.
 * animate advances the current frame by elapsed time until the loop count runs out, play and
 * setFrame restart it, and draw paints the current frame while the sprite is active.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of the table /sprites.txt, one line per id: "id WxH[+offsetX+offsetY]..." gives the
 * frames, "@time,loops" the frame time in ms and loop count of an animated one (-1 loops forever),
 * and "=y,height" its bar segment. There is no art: each frame is a blank placeholder of its size.
 */
public final class Sprite {

    private static String table;

    private final Frame[] frames;
    private BarSegment segment;
    private int frameTime;
    private int loops;
    private int frame;
    private int elapsed;
    private int loopsLeft;
    private boolean active = true;
    int x;
    int y;

    public Sprite(int id) {
        String line = findLine(id);
        int count = 0;
        // Frames are counted by the 'x' characters of the line, one per WxH token, so the array is
        // sized before the tokens are parsed.
        for (int i = line.indexOf('x'); i != -1; i = line.indexOf('x', i + 1)) {
            count++;
        }
        frames = new Frame[count];
        count = 0;
        int start = line.indexOf(' ') + 1;
        while (start > 0) {
            int end = line.indexOf(' ', start);
            String token = line.substring(start, end == -1 ? line.length() : end);
            // A token starting with a digit is a frame size; any other token loses its '@' or '='
            // prefix before its numbers are read.
            int[] values = numbers(Character.isDigit(token.charAt(0)) ? token : token.substring(1));
            if (token.charAt(0) == '@') {
                frameTime = values[0];
                loops = values[1];
            } else if (token.charAt(0) == '=') {
                segment = new BarSegment();
                segment.y = values[0];
                segment.height = values[1];
            } else {
                Frame f = new Frame();
                f.width = values[0];
                f.height = values[1];
                if (values.length > 2) {
                    f.offsetX = values[2];
                    f.offsetY = values[3];
                }
                f.image = placeholder(f.width, f.height);
                frames[count++] = f;
            }
            // After the last token end is -1, so start becomes 0 and the loop stops.
            start = end + 1;
        }
        // A sprite without an '@' token keeps loops 0, so it counts as finished at once and
        // animate leaves it on frame 0.
        play(0, loops, true);
    }

    private static String findLine(int id) {
        if (table == null) {
            try {
                InputStream in = Sprite.class.getResourceAsStream("/sprites.txt");
                // The buffer starts with a newline so the first line is found by the same "\n" +
                // id + " " search as the others.
                StringBuffer text = new StringBuffer("\n");
                for (int c = in.read(); c != -1; c = in.read()) {
                    text.append((char) c);
                }
                in.close();
                table = text.toString();
            } catch (Exception e) {
                throw new RuntimeException("no /sprites.txt: " + e);
            }
        }
        int start = table.indexOf("\n" + id + " ") + 1;
        // indexOf gives -1 when the id is absent, so start is 0 only in that case.
        if (start == 0) {
            throw new IllegalArgumentException("no sprite " + id);
        }
        return table.substring(start, table.indexOf('\n', start));
    }

    // the numbers in a token such as "12x8+2+3" or "200,-1"
    private static int[] numbers(String token) {
        int[] values = new int[4];
        int count = 0;
        int start = 0;
        // A number ends at an 'x', '+' or ',' or at the token's end: "12x8+2+3" gives 12, 8, 2, 3
        // and "200,-1" gives 200, -1.
        for (int i = 1; i <= token.length(); i++) {
            if (i == token.length() || "x+,".indexOf(token.charAt(i)) != -1) {
                values[count++] = Integer.parseInt(token.substring(start, i));
                start = i + 1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    // transparent, with a one-pixel outline so the place the art would take can be seen
    private static Image placeholder(int width, int height) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            // Pixels are row-major, so index i lies at column i % width and row i / width; only
            // border pixels get the opaque grey, the rest stay 0, fully transparent.
            int px = i % width;
            int py = i / width;
            if (px == 0 || py == 0 || px == width - 1 || py == height - 1) {
                argb[i] = 0xffc0c0c0;
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    public final void draw(Graphics g, int x, int y) {
        if (active) {
            g.drawImage(frames[frame].image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Moves an animated sprite on by ms; after its last loop it stays on its last frame.
     */
    public final void animate(int ms) {
        if (!active || frameTime <= 0 || isFinished()) {
            return;
        }
        // Each whole frameTime of gathered time steps one frame and the remainder carries over;
        // for example frameTime 100, three frames and 250 ms from frame 0 end on frame 2 with 50
        // ms kept. On the last frame another loop returns to frame 0 and counts loopsLeft down,
        // while loopsLeft 1 becomes 0 and the sprite stays on its last frame.
        for (elapsed += ms; elapsed >= frameTime && !isFinished(); elapsed -= frameTime) {
            if (frame < frames.length - 1) {
                frame++;
            } else if (loopsLeft != 1) {
                frame = 0;
                loopsLeft--;
            } else {
                loopsLeft = 0;
            }
        }
    }

    /**
     * Starts at frame for loops rounds (-1 forever); without restart a running animation goes on.
     */
    public final void play(int frame, int loops, boolean restart) {
        // A finished sprite restarts even without restart, so a one-shot animation can be replayed
        // while a running one is not cut off.
        if (restart || isFinished()) {
            this.frame = frame;
            elapsed = 0;
            loopsLeft = loops;
        }
    }

    public final void setFrame(int frame) {
        // The table's loop count is reused, so on an animated sprite this restarts the animation
        // from the given frame.
        play(frame, loops, true);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isFinished() {
        return loopsLeft == 0;
    }

    public final int getWidth() {
        return frames[frame].width;
    }

    public final int getHeight() {
        return frames[frame].height;
    }

    public final int getFrameWidth(int index) {
        return frames[index].width;
    }

    public final int getFrameHeight(int index) {
        return frames[index].height;
    }

    public final Frame getFrame(int index) {
        return frames[index];
    }

    public final BarSegment getSegment(int index) {
        // Only index 0 has a segment; any other index gives null.
        return index == 0 ? segment : null;
    }
}
