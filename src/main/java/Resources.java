import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Screen size, strings, keys and sound for the whole game; Flow registers its canvas here before
 * any other class asks for the screen.
 */
public final class Resources {

    private static Canvas canvas;
    private static Hashtable strings;
    /**
     * The command id the select key stands for, or -1; Flow sets it with the commands.
     */
    static int selectKey = -1;
    private static int wantedSound = -1;
    private static int wantedLoops;
    static int playingSound = -1;
    private static Player player;

    public static void register(Canvas screen) {
        canvas = screen;
    }

    public static int getScreenWidth() {
        return canvas.getWidth();
    }

    public static int getScreenHeight() {
        return canvas.getHeight();
    }

    /**
     * Reads /strings.txt, one "id=text" line each, the first time a string is asked for.
     */
    public static String getString(int id) {
        if (strings == null) {
            strings = new Hashtable();
            try {
                InputStream in = Resources.class.getResourceAsStream("/strings.txt");
                StringBuffer line = new StringBuffer();
                for (int c = in.read(); c != -1; c = in.read()) {
                    if (c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    String text = line.toString();
                    int split = text.indexOf('=');
                    if (split > 0) {
                        strings.put(Integer.valueOf(text.substring(0, split)), text.substring(split + 1));
                    }
                    line.setLength(0);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (String) strings.get(Integer.valueOf(id));
    }

    /**
     * Digit keys keep their codes; other keys become the digit of their game action on a keypad
     * (UP 50, LEFT 52, FIRE 53, RIGHT 54, DOWN 56), or -1.
     */
    public static int mapKey(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // command ids reach onKey as key codes too
            return -1;
        }
        switch (action) {
            case Canvas.UP:
                return 50;
            case Canvas.LEFT:
                return 52;
            case Canvas.FIRE:
                return 53;
            case Canvas.RIGHT:
                return 54;
            case Canvas.DOWN:
                return 56;
            default:
                return -1;
        }
    }

    public static int getSelectKey() {
        return selectKey;
    }

    /**
     * Asks for sound id; loops 0 repeats it until another sound or silence is asked for.
     */
    public static void playSound(int id, int loops) {
        wantedSound = id;
        wantedLoops = loops;
    }

    public static void stopSound() {
        wantedSound = -1;
    }

    /**
     * Makes the player match the sound last asked for; a stop followed by a play of the same sound
     * in one frame leaves it playing.
     */
    public static void updateSound() {
        if (wantedSound == playingSound) {
            return;
        }
        if (player != null) {
            player.close();
            player = null;
        }
        playingSound = wantedSound;
        if (wantedSound != -1) {
            try {
                player = Manager.createPlayer(Resources.class.getResourceAsStream("/sound" + wantedSound + ".mid"), "audio/midi");
                player.setLoopCount(wantedLoops > 0 ? wantedLoops : -1);
                player.start();
            } catch (Exception e) {
                // a phone without a sound device plays on in silence
                System.out.println("sound " + wantedSound + ": " + e);
            }
        }
    }

    /**
     * Silence, which Flow's next updateSound carries out, and no select key.
     */
    public static void resetState() {
        stopSound();
        selectKey = -1;
    }
}
