import javax.microedition.lcdui.Graphics;

/**
 * One round: an item swings across the field and select drops it on the stack. The closer it lands
 * over the item below, the better (count1 best, count4 worst); off the item below it is a miss and
 * costs a life. Ten items make a level, and its last three are the bonus phase.
 */
public final class GameData {

    /**
     * state while a miss waits 1000 ms.
     */
    static final int waitState = 1;
    private static final int ITEMS_PER_LEVEL = 10;
    /**
     * Units of height per item; 13 / 256 of a unit is a pixel, as GameEngine's counters draw.
     */
    private static final int ITEM_UNITS = 708;
    private static final int FALL_TIME = 250;

    static int state;
    static int resultType;
    static int score;
    static int count1;
    static int count2;
    static int count3;
    static int count4;
    static int level;
    static int levelCount;
    static int targetCount;
    static int timeValue;
    static int finalScore;
    static int itemsPlaced;
    /**
     * Mode 3's stock of items.
     */
    static int counterValue;
    /**
     * Kept across rounds.
     */
    static int coins;
    static int alertLevel;
    static boolean scoreFlash;
    static boolean holdStarted;
    static boolean gameOver;
    static Progress[] playerProgress;
    private static int count;
    private static int itemsLeft;

    final ScreenLayout layout = new ScreenLayout();
    private final EffectQueue effects = new EffectQueue();
    Progress progress;
    boolean awaitingRelease;
    boolean awaitingConfirm;
    boolean bonusMode;
    boolean holdActive;
    boolean holdIntroDone;
    boolean bonusCounterShown;
    int baseY;
    /**
     * The height in units at baseY.
     */
    int baseOffset;
    int bonusTop;
    int counterY;
    private int lives;
    private int introTimer;
    private int waitTimer;
    private int holdTimer;
    private int fallTimer;
    /**
     * The swinging item's centre in thousandths of a pixel, and its way (1 right, -1 left).
     */
    private int swingX;
    private int direction;
    private int dropX;
    private int[] stackX = new int[16];
    private boolean over;

    public final void setup(int mode, int player) {
        resultType = mode;
        // mode 3 counts no players
        Session.playerCount = mode == 3 ? 0 : 1;
        playerProgress = new Progress[Math.max(1, Session.playerCount)];
        for (int i = 0; i < playerProgress.length; i++) {
            playerProgress[i] = new Progress();
        }
        progress = playerProgress[player];
        lives = 3;
        score = count1 = count2 = count3 = count4 = levelCount = targetCount = timeValue = finalScore = itemsPlaced = 0;
        level = 1;
        itemsLeft = ITEMS_PER_LEVEL;
        count = 0;
        counterValue = mode == 3 ? 30 : 0;
        // only GameEngine's state 7 waits for it; Retry and OK start play at once
        introTimer = 2000;
        state = 0;
        alertLevel = 0;
        awaitingRelease = awaitingConfirm = bonusMode = holdActive = holdIntroDone = bonusCounterShown = false;
        over = false;
        swingX = (layout.offsetX + layout.centerSprite.getWidth() / 2) * 1000;
        direction = 1;
        baseY = layout.offsetY + ScreenLayout.arrowHeight - layout.topCount;
        effects.reset();
        track();
    }

    public final int getLives() {
        return lives;
    }

    public static int getCount() {
        return count;
    }

    /**
     * Items still needed to end the level.
     */
    public static int getTarget() {
        return itemsLeft;
    }

    public static int getType() {
        return resultType;
    }

    public final boolean isIntroRunning() {
        return introTimer > 0;
    }

    /**
     * Drops the swinging item; during a miss's wait it ends the wait.
     */
    public final void onSelect() {
        if (over || awaitingRelease) {
            return;
        }
        if (state == waitState) {
            waitTimer = 0;
            return;
        }
        holdActive = false;
        awaitingRelease = true;
        fallTimer = 0;
        dropX = swingX / 1000;
    }

    public final void handleWaitState() {
        waitTimer -= GameEngine.frameDelta;
        if (waitTimer <= 0) {
            state = 0;
            awaitingConfirm = false;
        }
    }

    /**
     * Returns the lives left, 0 once they or mode 3's stock run out, and -1 on every call after.
     */
    public final int update(int ms) {
        if (over) {
            return -1;
        }
        introTimer -= ms;
        if (!GameEngine.freezeFrame && state != waitState) {
            int width = layout.centerSprite.getWidth();
            swingX += direction * (40 + 20 * level) * ms;
            if (swingX > (layout.offsetX + ScreenLayout.arrowWidth - width / 2) * 1000) {
                direction = -1;
            } else if (swingX < (layout.offsetX + width / 2) * 1000) {
                direction = 1;
            }
            if (awaitingRelease && (fallTimer += ms) >= FALL_TIME) {
                land();
            }
        }
        timeValue += ms;
        if (holdActive && !holdStarted && (holdTimer += ms) >= 2000) {
            holdStarted = true;
            holdTimer = 0;
        }
        effects.advance(ms);
        track();
        if (lives == 0 || resultType == 3 && counterValue == 0) {
            over = true;
            return 0;
        }
        return lives;
    }

    private void land() {
        awaitingRelease = false;
        int width = layout.centerSprite.getWidth();
        int offset = Math.abs(dropX - (count == 0 ? layout.offsetX + ScreenLayout.arrowWidth / 2 : stackX[count - 1]));
        int quality = offset * 8 <= width ? 1 : offset * 4 <= width ? 2 : offset * 2 <= width ? 3 : offset < width ? 4 : 0;
        if (quality == 0) {
            lives--;
            alertLevel = lives == 1 ? 1 : 0;
            state = waitState;
            waitTimer = 1000;
            awaitingConfirm = true;
            return;
        }
        if (count == stackX.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(stackX, 0, grown, 0, count);
            stackX = grown;
        }
        stackX[count++] = dropX;
        progress.best = Math.max(progress.best, count);
        score += (5 - quality) * 10 * level;
        scoreFlash = true;
        int y = toY(progress.position + count * ITEM_UNITS);
        effects.add(dropX - width / 2, y, width, layout.centerSprite.getHeight(), 0, quality - 1);
        if (quality == 1) {
            count1++;
        } else if (quality == 2) {
            count2++;
        } else if (quality == 3) {
            count3++;
        } else {
            count4++;
        }
        if (resultType == 3) {
            counterValue--;
            itemsPlaced++;
        }
        if (bonusMode && quality == 1) {
            targetCount++;
            GameEngine.bonusCollected = true;
            GameEngine.unlockBonus(0);
            effects.add(dropX - width / 2, y, width, layout.centerSprite.getHeight(), 1, 0);
        }
        if (--itemsLeft == 0) {
            endLevel();
        } else if (itemsLeft == 3) {
            bonusMode = bonusCounterShown = holdActive = true;
            holdIntroDone = false;
            holdTimer = 0;
            GameEngine.resetHoldMeter();
        }
        // the view rises with the stack, keeping room to drop above its top
        progress.position = -Math.max(0, count - (layout.rowCount - 4)) * ITEM_UNITS;
    }

    private void endLevel() {
        level++;
        levelCount++;
        itemsLeft = ITEMS_PER_LEVEL;
        bonusMode = bonusCounterShown = holdActive = false;
        GameEngine.markUnlocked(Math.min(levelCount, 20));
    }

    // the stack top on screen, beside which GameEngine draws its counters
    private void track() {
        bonusTop = toY(progress.position + count * ITEM_UNITS);
        counterY = bonusTop;
    }

    private int toY(int units) {
        return baseY - (13 * (units - baseOffset) >> 8);
    }

    public static void onGameOver() {
        finalScore = score;
        gameOver = true;
        ResultScreen.setMessage("" + score);
    }

    public final void scroll(int units) {
        progress.position += units;
    }

    /**
     * Completes the level at once.
     */
    public final void debugAction() {
        endLevel();
    }

    public final void release() {
        layout.leftSprite = layout.rightSprite = layout.centerSprite = null;
        layout.bottomSprite = layout.topSprite = layout.frameSprite = null;
    }

    public final void paint(Graphics g) {
        ScreenLayout l = layout;
        // the art is transparent placeholders, so the backdrop clears the last frame
        Game.drawBackdrop(g, 100);
        g.translate(0, -ScreenLayout.scrollY);
        l.leftSprite.draw(g, 0, 0);
        l.rightSprite.draw(g, l.frameW - l.rightSprite.getWidth(), 0);
        l.frameSprite.draw(g, l.offsetX, l.offsetY);
        l.bottomSprite.setFrame(2);
        l.bottomSprite.draw(g, l.offsetX, toY(progress.position));
        int width = l.centerSprite.getWidth();
        // rows below the view are not drawn
        int first = Math.max(0, (-progress.position - ScreenLayout.scrollY * 256 / 13) / ITEM_UNITS - 1);
        for (int i = first; i < count; i++) {
            l.centerSprite.draw(g, stackX[i] - width / 2, toY(progress.position + (i + 1) * ITEM_UNITS));
        }
        if (state != waitState) {
            int y = l.offsetY + ScreenLayout.topMargin;
            if (awaitingRelease) {
                y += (toY(progress.position + (count + 1) * ITEM_UNITS) - y) * fallTimer / FALL_TIME;
                l.centerSprite.draw(g, dropX - width / 2, y);
            } else {
                l.topSprite.draw(g, swingX / 1000 - l.topSprite.getWidth() / 2, l.offsetY);
                l.centerSprite.draw(g, swingX / 1000 - width / 2, y);
            }
        }
        g.translate(0, ScreenLayout.scrollY);
    }

    public final void paintIntro(Graphics g) {
        paint(g);
        g.setColor(0xffffff);
        Game.messageFont.drawString(g, "" + level, Resources.getScreenWidth() >> 1, Resources.getScreenHeight() >> 1, 17);
    }

    /**
     * Kind 0 effects rise with their label; kind 1 shows its sprite.
     */
    public final void paintOverlay(Graphics g) {
        EffectQueue e = effects;
        g.setColor(0xffffff);
        for (int i = 0; i < 7; i++) {
            int kind = e.kinds[i];
            if (kind == -1) {
                continue;
            }
            int y = kind == 0 ? e.startY[i] - e.elapsed[i] / 50 : e.startY[i];
            if (e.sprites[kind] != null) {
                e.sprites[kind].draw(g, e.startX[i], y);
            }
            if (kind == 0) {
                Game.captionFont.drawString(g, e.labels[e.style[i]], e.startX[i] + e.width[i] / 2, y - Game.captionFont.getHeight(), 17);
            }
        }
    }

    public final void paintForeground(Graphics g) {
        g.setColor(0xff0000);
        if (GameEngine.showHitboxes) {
            int width = layout.centerSprite.getWidth();
            int height = layout.centerSprite.getHeight();
            g.drawRect(swingX / 1000 - width / 2, layout.offsetY + ScreenLayout.topMargin - ScreenLayout.scrollY, width - 1, height - 1);
            if (count > 0) {
                g.drawRect(stackX[count - 1] - width / 2, bonusTop - ScreenLayout.scrollY, width - 1, height - 1);
            }
        }
        if (GameEngine.showFps) {
            Game.captionFont.drawString(g, "" + 1000 / Math.max(1, GameEngine.frameDelta), Resources.getScreenWidth() >> 1, 0, 17);
        }
    }
}
