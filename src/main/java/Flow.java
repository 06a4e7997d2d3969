import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The game's canvas: while shown, a thread steps the engine or the results about every 30 ms, and
 * the codes they return move the game between the mode list, the round and the results.
 */
public final class Flow extends Canvas implements Runnable, CommandListener {

    /**
     * Command ids, as the engine and the results test them: Next, Exit, Back, Retry or OK.
     */
    private static final int[] COMMAND_IDS = {1, 9, 13, 23};

    static ResultScreen resultScreen;
    /**
     * True while the results show instead of the engine.
     */
    boolean results;
    GameEngine engine;
    final List modes = new List(null, Choice.IMPLICIT, new String[]{"1", "2", "3"}, null);
    private final Command[] commands = new Command[COMMAND_IDS.length];
    private boolean running;

    public Flow() {
        Resources.register(this);
        // GameEngine.onHide clears its keys even before any results show
        resultScreen = new ResultScreen();
        for (int i = 0; i < COMMAND_IDS.length; i++) {
            // the priority carries the id back to commandAction
            commands[i] = new Command(Resources.getString(COMMAND_IDS[i]), COMMAND_IDS[i] == 13 ? Command.BACK : Command.SCREEN, COMMAND_IDS[i]);
        }
        setCommandListener(this);
        modes.setCommandListener(this);
    }

    /**
     * Mode m starts only while it is unlocked; the canvas then shows the title of a new round.
     */
    final synchronized void startMode(int mode) {
        if (!Game.unlockedModes[mode - 1]) {
            return;
        }
        GameEngine.setGameMode(mode);
        engine.loadStage(0);
        engine.loadStage(1);
        engine.loadStage(2);
        results = false;
        Game.menuRequested = true;
        Display.getDisplay(Game.game).setCurrent(this);
    }

    protected void showNotify() {
        running = true;
        new Thread(this).start();
    }

    protected void hideNotify() {
        running = false;
        engine.onHide();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            tick((int) (now - last));
            last = now;
            repaint();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One step of whatever shows, then the routing of the code it returns.
     */
    final synchronized void tick(int elapsed) {
        if (results) {
            int code = resultScreen.update(elapsed);
            if (code == 39 || code == 41) {
                engine.loadStage(0);
                results = false;
            } else if (code == 40) {
                engine.restartGame();
            }
        } else {
            int code = engine.updateFrame(elapsed, null);
            if (code == 1) {
                Game.game.notifyDestroyed();
            } else if (code == 23 && engine.stateCode == 0) {
                engine.release();
                Display.getDisplay(Game.game).setCurrent(modes);
            } else if (code == 23) {
                engine.requestTitle();
            } else if (code == 24) {
                resultScreen = new ResultScreen();
                // these types count nothing up, so OK works at once
                resultScreen.trans = GameData.resultType == 2 || GameData.resultType == 3;
                resultScreen.start();
                results = true;
                Game.menuRequested = true;
            }
        }
        if (Game.quitRequested) {
            Game.quitRequested = false;
            results = false;
            Game.menuRequested = true;
        }
        Resources.updateSound();
        if (Game.menuRequested) {
            Game.menuRequested = false;
            layoutCommands();
        }
    }

    // every engine state but 4 and 6 has Back, the title Exit too, state 4 Next and Retry; the
    // results OK and Back
    private void layoutCommands() {
        int state = engine.stateCode;
        for (int i = 0; i < COMMAND_IDS.length; i++) {
            int id = COMMAND_IDS[i];
            boolean wanted;
            if (results) {
                wanted = id == 23 || id == 13;
            } else if (id == 13) {
                wanted = state != 4 && state != 6;
            } else if (id == 9) {
                wanted = state == 0;
            } else {
                wanted = state == 4;
            }
            if (wanted) {
                addCommand(commands[i]);
            } else {
                removeCommand(commands[i]);
            }
        }
        Resources.selectKey = !results && state == 4 ? 1 : -1;
    }

    protected synchronized void paint(Graphics g) {
        if (results) {
            resultScreen.paint(g);
        } else {
            engine.paint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (results) {
            resultScreen.handleKey(keyCode, 0);
        } else {
            engine.onKey(keyCode, 0);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (results) {
            resultScreen.handleKey(keyCode, 1);
        } else {
            engine.onKey(keyCode, 1);
        }
    }

    public synchronized void commandAction(Command c, Displayable d) {
        if (d == modes) {
            startMode(modes.getSelectedIndex() + 1);
        } else if (results) {
            resultScreen.handleKey(c.getPriority(), 3);
        } else {
            engine.onKey(c.getPriority(), 3);
        }
    }
}
