/*
 * Draws and drives the end-of-round results screen, whose layout depends on GameData.resultType
 * and on whether Session.playerCount is positive. start must run first: it loads the bar and
 * marker sprites, sets the bar scale and builds the labels array that paint and update index into.
 * update, called each tick, advances the blink, count-up and scroll timers, turns collected items
 * into coins and returns a screen code once the player confirms. handleKey feeds update a held-key
 * bit mask and the last raw key code.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen {

    private int keyMask;
    private int lastKey = -1;
    private int frameDelay;

    /**
     * Layout constants: the title sits a quarter of the way down the screen, and the two text
     * columns start a fifth of the width in from each edge.
     */
    private final int titleY = Resources.getScreenHeight() >> 2;
    private final int titleOffset = 5 * (Resources.getScreenHeight() >> 5) - 15;
    private final int leftColumn = Resources.getScreenWidth() / 5;
    private final int rightColumn = Resources.getScreenWidth() - leftColumn;

    /**
     * Highest best score among players, the value that fills the whole bar width; zero leaves
     * every segment width at zero.
     */
    private int fullScale;
    private Sprite barStart;
    private Sprite barEnd;
    private Sprite barBody;
    private Sprite marker3;
    private Sprite marker1;
    private Sprite marker2;
    private Sprite marker4;
    private boolean singleComplete;
    /**
     * Static, so the same message is shared by every instance.
     */
    private static String message;
    private int minSegment;
    private String title;
    private InfoBox infoBox;
    private boolean scrolling;
    private int scrollOffset;
    private int scrollHeight;
    private int scrollTimer;
    private int blinkTimer;
    private int drawnWidth;
    private String[] labels;
    /**
     * Items counted so far during the count-up; it rises toward GameData.targetCount and is shown
     * as labels[8].
     */
    private int countedItems;
    private long startTime;
    private int countTimer;
    /**
     * Drives the blinking of labels[9]: it restarts after 900 only while items are still being
     * counted, so afterwards the label stays visible.
     */
    private int flashTimer;
    int pulseTimer;

    private static String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    boolean trans;

    /**
     * Paints the background and frame, then the info box, then one of the layouts. Anchor 17
     * combines Graphics.TOP and HCENTER, so x is the text centre, and adding or subtracting half
     * the string width left- or right-aligns the text at a column.
     */
    public final void paint(Graphics g) {
        g.setColor(1220047);
        g.fillRect(0, 0, Resources.getScreenWidth(), Resources.getScreenHeight());
        g.setClip(0, 0, Resources.getScreenWidth(), Resources.getScreenHeight());
        Painter.drawFrame(g, 0, 0, Resources.getScreenWidth(), Resources.getScreenHeight());
        g.setColor(2114124);
        g.fillRect(Painter.metrics.horizontal(3), 10, Resources.getScreenWidth() - 2 * Painter.metrics.horizontal(3), Resources.getScreenHeight() - 2 * Painter.metrics.vertical(1));

        infoBox.paint(g);

        // The title is shown only when no players took part and the result type is not 3; the
        // other layouts draw their own headings.
        if (singleComplete && GameData.resultType != 3) {
            g.setColor(0xffff);
            if (GameData.resultType != 3) {
                if (Game.textFont.stringWidth(labels[0]) > 4 * Resources.getScreenWidth() / 5) {
                    // wrap the title into lines that fit the screen, breaking at spaces
                    String string = labels[0];
                    final BitmapFont font = Game.textFont;
                    final int maxLineLength = 4 * Resources.getScreenWidth() / 5;
                    // The line count is estimated from pixel width: 300 pixels of text at a
                    // 160-pixel limit gives two lines.
                    final int lineCount = font.stringWidth(string) / maxLineLength + 1;
                    final String[] array = new String[lineCount];
                    // Characters per line assume every glyph is as wide as the digit 0; a
                    // 160-pixel limit with an 8-pixel digit allows 20 characters.
                    final int charsPerLine = maxLineLength / font.stringWidth("0");
                    // Starting at -1 makes the first line begin at index 0.
                    int end = -1;
                    for (int line = 0; line < lineCount; line++) {
                        final int start = Math.min(end >= 0 && end < string.length() && string.charAt(end) != ' ' ? end : end + 1, string.length());
                        // Breaks at the first space at or after the nominal line end, or at that
                        // end when no space follows, clamped to the string length; the next line
                        // starts after a break space, or at a hard break's character.
                        end = Math.min(Math.max(start + charsPerLine - 1, string.indexOf(" ", start + charsPerLine - 1)),
                                string.length());
                        array[line] = string.substring(start, end);
                    }
                    for (int ll = 0; ll < array.length; ++ll) {
                        Game.textFont.drawString(g, array[ll], Resources.getScreenWidth() >> 1, titleY - titleOffset + ll * Game.textFont.getHeight(), 17);
                    }
                } else {
                    Game.textFont.drawString(g, labels[0], Resources.getScreenWidth() >> 1, titleY - titleOffset, 17);
                }
            }
        }

        if (Session.playerCount > 0) {
            if (GameData.resultType == 1) {
                final int barX = Resources.getScreenWidth() >> 3;
                final int barY = titleY + titleOffset / 2;
                final int barWidth = Resources.getScreenWidth() * 3 / 4;
                int barHeight = Resources.getScreenHeight() >> 5;
                final int titleWidth = Game.textFont.stringWidth(labels[0]);
                Game.textFont.drawString(g, labels[0], barX + titleWidth / 2, barY - Game.textFont.getHeight(), 17);
                int countA = 0;
                int countB = 0;
                int countC = 0;
                int countD = 0;
                // Each segment is its count scaled to the bar: with barWidth 180 and fullScale 90,
                // a count of 30 gives 60 pixels. countA to countD hold count3, count1, count2 and
                // count4 respectively.
                if (fullScale > 0) {
                    countA = GameData.count3 * barWidth / fullScale;
                    countB = GameData.count1 * barWidth / fullScale;
                    countC = GameData.count2 * barWidth / fullScale;
                    countD = GameData.count4 * barWidth / fullScale;
                }

                // widen segments below the minimum width and take the difference from the larger ones
                int i = 0;
                // i collects the pixels added to short segments, and count collects the surplus
                // that wider segments have above minSegment.
                int count = 0;
                if (countA > 0) {
                    if (countA < minSegment) {
                        i += minSegment - countA;
                        countA = minSegment;
                    } else {
                        count += countA - minSegment;
                    }
                }
                if (countB > 0) {
                    if (countB < minSegment) {
                        i += minSegment - countB;
                        countB = minSegment;
                    } else {
                        count += countB - minSegment;
                    }
                }
                if (countC > 0) {
                    if (countC < minSegment) {
                        i += minSegment - countC;
                        countC = minSegment;
                    } else {
                        count += countC - minSegment;
                    }
                }
                if (countD > 0) {
                    if (countD < minSegment) {
                        i += minSegment - countD;
                        countD = minSegment;
                    } else {
                        count += countD - minSegment;
                    }
                }
                // Because of integer division, the share (width - minSegment) / count is zero
                // unless one segment holds all the surplus; that segment then gives up the whole
                // deficit. With minSegment 24, countA 10 and countB 100, countA becomes 24, i is
                // 14, count is 76 and countB drops to 86.
                if (i > 0 && count > 0) {
                    if (countA > minSegment) {
                        countA -= (countA - minSegment) / count * i;
                    }
                    if (countB > minSegment) {
                        countB -= (countB - minSegment) / count * i;
                    }
                    if (countC > minSegment) {
                        countC -= (countC - minSegment) / count * i;
                    }
                    if (countD > minSegment) {
                        countD -= (countD - minSegment) / count * i;
                    }
                }

                final int total;
                // Forces the total to barWidth + 3. A shortfall goes to the first nonzero count in
                // the order count1 to count4, and an excess comes off the segment of the largest
                // count. With barWidth 180 and a total of 170, 13 pixels are added, giving 183.
                if ((total = countA + countB + countC + countD) < barWidth + 3) {
                    if (GameData.count1 != 0) {
                        countB += barWidth - total + 3;
                    } else if (GameData.count2 != 0) {
                        countC += barWidth - total + 3;
                    } else if (GameData.count3 != 0) {
                        countA += barWidth - total + 3;
                    } else if (GameData.count4 != 0) {
                        countD += barWidth - total + 3;
                    }
                } else if (total > barWidth - 3) {
                    final int[] array = {GameData.count1, GameData.count2, GameData.count3, GameData.count4};
                    int largest = array[0];
                    for (int idx = 1; idx < array.length; ++idx) {
                        if (largest < array[idx]) {
                            largest = array[idx];
                        }
                    }
                    if (GameData.count1 == largest) {
                        countB -= total - barWidth - 3;
                    } else if (GameData.count2 == largest) {
                        countC -= total - barWidth - 3;
                    } else if (GameData.count3 == largest) {
                        countA -= total - barWidth - 3;
                    } else {
                        countD -= total - barWidth - 3;
                    }
                }

                // The bar fill is placed vertically from the end cap's height, unless the start
                // cap defines segment 0, whose height and offset then take over.
                int segY = barY + (barEnd.getHeight() - barHeight) / 3;
                final BarSegment segment;
                if ((segment = barStart.getSegment(0)) != null) {
                    barHeight = segment.height;
                    segY = barY + segment.y;
                }

                // Segments are laid left to right in the order count1, count2, count3, count4,
                // each starting where the widths before it end; a zero count draws nothing.
                g.setColor(100, 64, 64);
                if (GameData.count1 != 0) {
                    Painter.drawSegment(g, barX + 1, segY, countB, barHeight, 18687);
                }
                g.setColor(100, 64, 64);
                if (GameData.count2 != 0) {
                    Painter.drawSegment(g, barX + 1 + countB, segY, countC, barHeight, 57918);
                }
                g.setColor(100, 64, 64);
                if (GameData.count3 != 0) {
                    Painter.drawSegment(g, barX + 1 + countC + countB, segY, countA, barHeight, 15140864);
                }
                g.setColor(100, 64, 64);
                if (GameData.count4 != 0) {
                    Painter.drawSegment(g, barX + 1 + countC + countB + countA, segY, countD, barHeight, 16772200);
                }

                // Caps and body tiles are each shifted left by a third of their width. Body tiles
                // fill indices 1 to barWidth / tile width - 1 and the end cap takes the next
                // index, so a 180-pixel bar with 20-pixel tiles draws tiles 1 to 8 and puts the
                // cap at 180.
                barStart.draw(g, barX - barStart.getWidth() / 3, barY);
                int tile;
                for (tile = 1; tile < barWidth / barBody.getWidth(); tile++) {
                    barBody.draw(g, barX + tile * barBody.getWidth() - barBody.getWidth() / 3, barY);
                }
                barEnd.draw(g, barX + tile * barBody.getWidth() - barEnd.getWidth() / 3, barY);

                // Each count's caption and marker sit at its segment's right edge. For the last
                // nonzero segment the caption ends at that edge and the marker is pulled back a
                // full frame width. Otherwise the caption is centred on the edge and the marker is
                // moved back three quarters of a frame. All offsets use marker3's frame width.
                if (GameData.count1 != 0) {
                    final int stringWidth = Game.captionFont.stringWidth(labels[1]);
                    if (GameData.count4 == 0 && GameData.count3 == 0 && GameData.count2 == 0) {
                        Game.captionFont.drawString(g, labels[1], barX - 2 + 1 + countB - stringWidth / 2, segY - 1 + barHeight, 17);
                        marker1.draw(g, barX + 1 + countB - marker3.getFrameWidth(0), segY - 2);
                    } else {
                        Game.captionFont.drawString(g, labels[1], barX - 2 + 1 + countB, segY - 1 + barHeight, 17);
                        marker1.draw(g, barX + 1 + countB - 3 * marker3.getFrameWidth(0) / 4, segY - 2);
                    }
                }
                if (GameData.count2 != 0) {
                    final int stringWidth2 = Game.captionFont.stringWidth(labels[2]);
                    if (GameData.count4 == 0 && GameData.count3 == 0) {
                        Game.captionFont.drawString(g, labels[2], barX - 2 + 1 + countB + countC - stringWidth2 / 2, segY - 1 + barHeight, 17);
                        marker2.draw(g, barX + 1 + countB + countC - marker3.getFrameWidth(0), segY - 2);
                    } else {
                        Game.captionFont.drawString(g, labels[2], barX - 2 + 1 + countB + countC, segY - 1 + barHeight, 17);
                        marker2.draw(g, barX + 1 + countB + countC - 3 * marker3.getFrameWidth(0) / 4, segY - 2);
                    }
                }
                if (GameData.count3 != 0) {
                    final int stringWidth3 = Game.captionFont.stringWidth(labels[3]);
                    if (GameData.count4 != 0) {
                        Game.captionFont.drawString(g, labels[3], barX - 2 + 1 + countB + countA + countC, segY - 1 + barHeight, 17);
                        marker3.draw(g, barX + 1 + countB + countC + countA - 3 * marker3.getFrameWidth(0) / 4, segY - 2);
                    } else {
                        Game.captionFont.drawString(g, labels[3], barX - 2 + 1 + countB + countA + countC - stringWidth3 / 2, segY - 1 + barHeight, 17);
                        marker3.draw(g, barX + 1 + countB + countC + countA - marker3.getFrameWidth(0), segY - 2);
                    }
                }
                if (GameData.count4 != 0) {
                    final int stringWidth4 = Game.captionFont.stringWidth(labels[4]);
                    Game.captionFont.drawString(g, labels[4], barX - 2 + 1 + countB + countA + countC + countD - stringWidth4 / 2, segY - 1 + barHeight, 17);
                    marker4.draw(g, barX + 1 + countB + countC + countA + countD - marker3.getFrameWidth(0), segY - 2);
                }

                final int textY = segY + barStart.getHeight();

                // not enough room for the three text rows: switch to a scrolling clip area
                if (!scrolling && Resources.getScreenHeight() - textY < 4 * Game.textFont.getHeight()) {
                    scrolling = true;
                    scrollOffset = 0;
                    scrollTimer = 0;
                    // The window height is the number of whole text rows that fit below the bar,
                    // minus one row: with 50 pixels free and 14-pixel rows, 3 rows fit and the
                    // window is 28 pixels. Once set, scrolling stays on for the life of this
                    // object.
                    scrollHeight = (Resources.getScreenHeight() - textY) / Game.textFont.getHeight() * Game.textFont.getHeight() - Game.textFont.getHeight();
                }
                if (scrolling) {
                    g.setClip(barX, textY, barWidth, scrollHeight);
                } else {
                    scrollOffset = 0;
                }

                final int stringWidth5 = Game.textFont.stringWidth(labels[5]);
                Game.textFont.drawString(g, labels[5], barX + stringWidth5 / 2, textY - scrollOffset, 17);
                final int stringWidth6 = Game.textFont.stringWidth(labels[6]);
                Game.textFont.drawString(g, labels[6], barX + barWidth - stringWidth6 / 2, textY - scrollOffset, 17);
                final int secondRowY = textY + Game.textFont.getHeight();
                final int stringWidth7 = Game.textFont.stringWidth(labels[7]);
                Game.textFont.drawString(g, labels[7], barX + stringWidth7 / 2, secondRowY - scrollOffset, 17);
                final int stringWidth8 = Game.textFont.stringWidth(labels[8]);
                Game.textFont.drawString(g, labels[8], barX + barWidth - stringWidth8 / 2, secondRowY - scrollOffset, 17);
                final int thirdRowY = secondRowY + Game.textFont.getHeight();
                final int stringWidth9 = Game.textFont.stringWidth(labels[9]);
                // labels[9] is hidden for the first 400 units of each roughly 900-unit cycle while
                // counting continues.
                if (flashTimer > 400) {
                    Game.textFont.drawString(g, labels[9], barX + stringWidth9 / 2, thirdRowY - scrollOffset, 17);
                }
                final int stringWidth10 = Game.textFont.stringWidth(labels[10]);
                Game.textFont.drawString(g, labels[10], barX + barWidth - stringWidth10 / 2, thirdRowY - scrollOffset, 17);
                // Restores the full-screen clip so later drawing is not cut to the text window.
                if (scrolling) {
                    g.setClip(0, 0, Resources.getScreenWidth(), Resources.getScreenHeight());
                }
            } else if (GameData.resultType == 2) {
                // Two rows, with labels starting at leftColumn and values ending at rightColumn;
                // the time starts one "00:00" width before rightColumn, so it roughly ends there.
                final int rowY = titleY + (titleY >> 3);
                g.setColor(16777215);
                final int stringWidth = Game.textFont.stringWidth(labels[0]);
                Game.textFont.drawString(g, labels[0], leftColumn + stringWidth / 2, rowY, 17);
                final int stringWidth1 = Game.textFont.stringWidth(labels[1]);
                Game.textFont.drawString(g, labels[1], rightColumn - stringWidth1 / 2, rowY, 17);
                final int nextRowY = rowY + Game.textFont.getHeight();
                final int stringWidth2 = Game.textFont.stringWidth(labels[2]);
                Game.textFont.drawString(g, labels[2], leftColumn + stringWidth2 / 2, nextRowY, 17);
                final int stringWidth3 = Game.textFont.stringWidth("00:00");
                drawTime(g, Game.textFont, GameData.timeValue, rightColumn - stringWidth3, nextRowY, true);
            }
        } else if (GameData.resultType == 3) {
            // Three rows of caption-font text in columns a sixth of the width in from each edge;
            // the middle row shows labels[2] with a time fixed at zero in place of labels[3].
            final int left = Resources.getScreenWidth() / 6;
            final int right = Resources.getScreenWidth() - left;
            final int rowY = Resources.getScreenHeight() >> 1;
            final int rowHeight = GameEngine.captionFont.getHeight();
            final int stringWidth11 = GameEngine.captionFont.stringWidth(labels[0]);
            GameEngine.captionFont.drawString(g, labels[0], left + stringWidth11 / 2, rowY, 17);
            final int stringWidth12 = GameEngine.captionFont.stringWidth(labels[1]);
            GameEngine.captionFont.drawString(g, labels[1], right - stringWidth12 / 2, rowY, 17);
            final int stringWidth13 = GameEngine.captionFont.stringWidth(labels[2]);
            GameEngine.captionFont.drawString(g, labels[2], left + stringWidth13 / 2, rowY + rowHeight, 17);
            final int stringWidth14 = GameEngine.captionFont.stringWidth("00:00");
            drawTime(g, Game.textFont, 0, right - stringWidth14, rowY + rowHeight, true);
            final int stringWidth15 = GameEngine.captionFont.stringWidth(labels[4]);
            GameEngine.captionFont.drawString(g, labels[4], left + stringWidth15 / 2, rowY + (rowHeight << 1), 17);
            final int stringWidth16 = GameEngine.captionFont.stringWidth(labels[5]);
            GameEngine.captionFont.drawString(g, labels[5], right - stringWidth16 / 2, rowY + (rowHeight << 1), 17);
        }
    }

    /**
     * Must run before paint and update. With no players it only marks the single-complete case and
     * builds the labels. Otherwise it scales the bar to the best score and, for result type 1,
     * loads the bar sprites and starts the count-up clock.
     */
    public final void start() {
        int highScore;

        title = Resources.getString(76);
        infoBox = new InfoBox(title, Resources.getScreenWidth() >> 1, 6, 1, Resources.getScreenWidth());
        if (Session.playerCount <= 0) {
            singleComplete = true;
            buildLabels();
            return;
        }
        singleComplete = false;
        if (Session.playerCount == 1) {
            // A single player's best is clamped at zero, and the search over several players
            // starts at zero, so fullScale is never negative.
            highScore = Math.max(0, GameData.playerProgress[0].getBest());
        } else {
            highScore = 0;
            for (int p = 0; p < Session.playerCount; ++p) {
                if (highScore < GameData.playerProgress[p].getBest()) {
                    highScore = GameData.playerProgress[p].getBest();
                }
            }
        }
        fullScale = highScore;
        ImageLoader.load(262246);
        if (GameData.resultType == 1) {
            barStart = ImageLoader.load(262243);
            barEnd = ImageLoader.load(262244);
            barBody = ImageLoader.load(262242);
            marker3 = ImageLoader.load(262330);
            marker1 = ImageLoader.load(262331);
            marker2 = ImageLoader.load(262329);
            marker4 = ImageLoader.load(262332);
            // Segments are widened to at least four digit widths so that their captions have room.
            minSegment = 4 * Game.numberFont.stringWidth("0");
        }
        if (GameData.resultType == 1) {
            countedItems = 0;
            // update measures the count-up pause from this time.
            startTime = System.currentTimeMillis();
        }
        buildLabels();
    }

    /**
     * Fills labels for the current result type, and paint and update rely on these indices, such
     * as 8 for the counted items and 10 for the coin total in type 1. Any other result type leaves
     * labels unchanged.
     */
    private void buildLabels() {
        if (GameData.resultType == 1) {
            labels = new String[11];
            labels[0] = Resources.getString(195);
            labels[1] = "" + GameData.count1;
            labels[2] = "" + GameData.count2;
            labels[3] = "" + GameData.count3;
            labels[4] = "" + GameData.count4;
            labels[5] = Resources.getString(191);
            labels[6] = "" + GameData.playerProgress[0].getBest();
            labels[7] = Resources.getString(194);
            labels[8] = "" + countedItems;
            labels[9] = Resources.getString(192);
            labels[10] = "$" + GameData.coins;
        } else if (GameData.resultType == 2) {
            if (!singleComplete) {
                labels = new String[4];
                labels[0] = Resources.getString(196);
                labels[1] = "" + Session.playerCount;
                labels[2] = Resources.getString(197);
                labels[3] = "" + GameData.timeValue;
            } else {
                labels = new String[1];
                labels[0] = Resources.getString(74);
            }
        } else if (GameData.resultType == 3) {
            labels = new String[6];
            labels[0] = Resources.getString(199);
            labels[1] = "" + GameData.finalScore;
            labels[2] = Resources.getString(200);
            labels[3] = "" + 0;
            labels[4] = Resources.getString(201);
            labels[5] = "" + GameData.itemsPlaced;
        }
    }

    /**
     * Forgets both the last key and the held keys, so that one press is not handled twice.
     */
    final void clearKeys() {
        lastKey = -1;
        keyMask = 0;
    }

    /**
     * Returns 0 while fewer than 16 units have built up since the last full step, a screen code of
     * 39, 40 or 41 when the player leaves after the results, and -1 otherwise. The timers advance
     * on every call, before that gate.
     */
    public final int update(final int delta) {
        flashTimer += delta;
        if (flashTimer > 900 && countedItems < GameData.targetCount) {
            flashTimer = 0;
        }
        blinkTimer += delta;
        if (blinkTimer > 700) {
            blinkTimer = 0;
        }
        pulseTimer += delta;
        if (pulseTimer > 700) {
            pulseTimer = 0;
        }

        // after a short pause, count up the collected items, 10 coins each
        if (System.currentTimeMillis() - startTime > 2000L) {
            countTimer += delta;
            final int steps;
            // Each 50 units counts one item: a delta of 120 gives two steps, 20 coins and a
            // remainder of 20 carried forward. The step count is capped at the items left, and a
            // step taken after all items are counted sets trans.
            if ((steps = countTimer / 50) > 0) {
                countTimer -= steps * 50;
                if (GameData.resultType == 1) {
                    if (GameData.targetCount > countedItems) {
                        GameData.coins += Math.min(steps, GameData.targetCount - countedItems) * 10;
                        countedItems += Math.min(steps, GameData.targetCount - countedItems);
                        labels[10] = "$" + GameData.coins;
                        labels[8] = "" + countedItems;
                    } else {
                        trans = true;
                    }
                }
            }
        }
        // The text moves up one pixel per 100 units; past three rows the offset jumps to -5, so
        // the first row is redrawn 5 pixels below its place.
        if (scrolling) {
            scrollTimer += delta;
            final int steps;
            if ((steps = scrollTimer / 100) > 0) {
                scrollTimer -= steps * 100;
                scrollOffset += steps;
                if (scrollOffset > 3 * Game.textFont.getHeight()) {
                    scrollOffset = -5;
                }
            }
        }
        frameDelay += delta;
        if (frameDelay < 16) {
            return 0;
        }
        frameDelay = 0;
        // After the count-up a mode stays unlocked only if its goal was met: mode 1 needs 8
        // levels, mode 2 at least one player and mode 3 twenty placed items.
        if (trans) {
            boolean unlocked = true;
            if (GameEngine.gameMode == 1 && GameData.levelCount < 8) {
                unlocked = false;
            } else if (GameEngine.gameMode == 2 && Session.playerCount < 1) {
                unlocked = false;
            }
            if (GameEngine.gameMode == 3 && GameData.itemsPlaced < 20) {
                unlocked = false;
            }
            Game.unlockedModes[GameEngine.getGameMode()] = unlocked;
            // Confirm keys return 39 when the mode is unlocked and 41 otherwise, and keys 7 and 13
            // return 40. Each path clears the keys and resets state first.
            if (lastKey == 23 || keyMask == 16 || keyMask == 53) {
                GameEngine.requestReturn(1);
                this.clearKeys();
                Resources.resetState();
                GameData.gameOver = false;
                if (unlocked) {
                    return 39;
                }
                return 41;
            }
            if (lastKey == 7) {
                this.clearKeys();
                Resources.resetState();
                GameData.gameOver = false;
                return 40;
            }
            if (lastKey == 13) {
                this.clearKeys();
                Resources.resetState();
                GameData.gameOver = false;
                return 40;
            }
        }
        // a key press skips the count-up animation
        if (!trans && (lastKey == 23 || lastKey == 13 || keyMask == 16) && GameData.resultType == 1 && countedItems != GameData.targetCount) {
            // Credits every remaining item at once: with targetCount 12 and 5 items counted, 70
            // coins are added.
            GameData.coins += (GameData.targetCount - countedItems) * 10;
            countedItems = GameData.targetCount;
            labels[10] = "$" + GameData.coins;
            labels[8] = "" + countedItems;
            // Setting trans and clearing the keys here means the same press cannot also leave the
            // screen; a later press is needed.
            trans = true;
            this.clearKeys();
        }
        return -1;
    }

    /**
     * Event 0 sets, and event 1 clears, the bit mapped from the key's action (actions 50, 52, 53,
     * 54 and 56 give bits 4, 1, 16, 2 and 8, and other actions give no bit). Event 3 records the
     * raw key code for update.
     */
    public final void handleKey(int keyCode, int event) {
        if (event == 0 || event == 1) {
            final int action = Resources.mapKey(keyCode);
            int mask = 0;
            switch (action) {
                case 50:
                    mask = 4;
                    break;
                case 52:
                    mask = 1;
                    break;
                case 53:
                    mask = 16;
                    break;
                case 54:
                    mask = 2;
                    break;
                case 56:
                    mask = 8;
                    break;
                default:
                    break;
            }
            if (event == 0) {
                keyMask |= mask;
            }
            if (event == 1) {
                keyMask &= ~mask;
            }
        } else if (event == 3) {
            lastKey = keyCode;
        }
    }

    public static String getMessage() {
        return message;
    }

    public static void setMessage(String message) {
        ResultScreen.message = message;
    }

    // draws the two lowest decimal digits of value, right to left
    private void drawDigits(final Graphics graphics, final BitmapFont bitmapFont, int value, final int digitCount, int x, final int y, final boolean padded) {
        int drawn = 0;
        // x starts two digit widths to the right and steps left before each digit, so 7 is drawn
        // as 07 and 123 as 23; anchor 20 is TOP plus LEFT.
        x += 2 * bitmapFont.stringWidth("0");
        do {
            x -= bitmapFont.stringWidth(ResultScreen.digits[0]);
            // drawnWidth grows by one text-font digit width for each digit drawn and is not reset
            // here.
            drawnWidth += Game.textFont.stringWidth("0");
            bitmapFont.drawString(graphics, ResultScreen.digits[value % 10], x, y, 20);
            value /= 10;
        } while (++drawn != 2);
    }

    /**
     * Takes milliseconds and draws minutes:seconds, capped at 5999900, which gives 5999 seconds,
     * that is 99 minutes and 59 seconds, so the minutes fit in two digits.
     */
    private void drawTime(final Graphics graphics, final BitmapFont bitmapFont, int millis, final int x, final int y, final boolean padded) {
        if (millis > 5999900) {
            millis = 5999900;
        }
        final int minutes = (millis = millis / 1000) / 60;
        final int seconds = millis % 60;
        // Digit width is a quarter of the width of "00/00", and the colon is placed two such
        // widths after x.
        final int digitWidth = bitmapFont.stringWidth("00/00") / 4;
        final int stringWidth = bitmapFont.stringWidth(":");
        this.drawDigits(graphics, bitmapFont, minutes, 2, x, y, true);
        final int colonX = x + 2 * digitWidth;
        bitmapFont.drawString(graphics, ":", colonX, y, 20);
        this.drawDigits(graphics, bitmapFont, seconds, 2, colonX + stringWidth, y, true);
    }

}
