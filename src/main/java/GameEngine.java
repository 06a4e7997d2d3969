/*
 * Runs one game screen: loadStage builds it in steps, updateFrame advances it on each tick, paint
 * draws it, and onKey records input for the next tick. Step 0 must run before step 1, and both
 * must run before the other methods, because updateFrame, paint and onKey use screenManager and
 * gameData without null checks. Screen changes go through the static nextState: callers queue a
 * state, and the next updateFrame applies it and returns at once. Keys reach updateFrame through
 * pendingKey and two bitmasks. Messages reach the bottom strip through pendingMessage and the
 * static ProgressBar.timer.
 */
import javax.microedition.lcdui.Graphics;

public final class GameEngine {
	/**
	 * Capped milliseconds of the last processed tick; paint uses it to advance animations.
	 */
	public static int frameDelta;
	private int drawCount;
	/**
	 * State 0 waits for select, 7 plays the intro until it ends and then switches to 1, 4 counts
	 * down to the result dialog, and 6 hands work to Game.stage.
	 */
	public int stateCode;
	/**
	 * Queued state applied by the next updateFrame, or -1 for none. It starts at 0, so the first
	 * updateFrame applies state 0.
	 */
	private static int nextState;
	public static BitmapFont textFont;
	public static BitmapFont numberFont;
	public static BitmapFont captionFont;
	public static BitmapFont messageFont;
	private Sprite hudFrame;
	private Sprite clockIcon;
	private Sprite lifeIcon;
	private Sprite lifeEmpty;
	private static Sprite digitFont;
	private static Sprite clockFont;
	private static Sprite labelFont;
	private Sprite barFrame;
	private Sprite barLeft;
	private Sprite barMid;
	private Sprite barRight;
	private Sprite barEndLeft;
	private Sprite barEndRight;
	private Sprite counterSprite;
	private Sprite warnSprite;
	private Sprite alertSprite;
	/**
	 * Digit width of the font last passed to drawDigits.
	 */
	private int spriteStep;
	public static boolean bonusCollected = false;
	private int frameAccumulator;
	public static ScreenManager screenManager;
	private GameData gameData;
	/**
	 * Bit set of held direction and select keys; a release clears the key's bit.
	 */
	private int pressedKeys;
	/**
	 * Bits are set on press but not cleared on release, so a tap shorter than one tick is still
	 * seen until consumed.
	 */
	private int releasedKeys;
	/**
	 * Raw key code waiting for updateFrame, or -1 for none.
	 */
	public static int pendingKey = -1;
	private boolean refreshPending;
	/**
	 * Set when the result dialog opens in state 4; keys 14 clear it.
	 */
	private boolean quitPending;
	private Dialog dialog;
	private static boolean introShown;
	private static boolean hintShown = false;
	private static boolean renovationHintShown = false;
	/**
	 * Grows by each tick's delta and wraps past 700; paint shows the state-0 prompt only below
	 * 500.
	 */
	private int idleTicks = 0;
	private ProgressBar progressBar;
	/**
	 * Milliseconds left in state 4 before the result dialog opens; reset sets it to 1500.
	 */
	private int countdown;
	/**
	 * Eased counter position; paint moves it toward a target each frame.
	 */
	private int barX;
	/**
	 * Easing factor in thousandths, 0 to 1000.
	 */
	private int barSpeed;
	public static boolean showHitboxes = false;
	public static boolean showFps = false;
	public static boolean fullscreenView = false;
	public static boolean freezeFrame = false;
	private static int choiceResult = 0;
	public static int gameMode;
	private static int modeTicks;

	public static Sprite pointer;

	public static Sprite pointerDim;

	public static int holdTicks = 0;

	private static final String[] TIME_LABELS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	private static final int[] SAVE_FLAGS = {7, 5, 8, 6};
	/**
	 * One flag per index 0..20, as markUnlocked expects.
	 */
	public static boolean[] unlocked = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Config.messages index to show on the bottom strip, or -1 for none.
	 */
	private static int pendingMessage = -1;

	/**
	 * The fonts are static, so the most recently constructed engine sets them for all code.
	 */
	public GameEngine(BitmapFont textFont, BitmapFont numberFont, BitmapFont captionFont, BitmapFont messageFont) {
		spriteStep = 0;
		GameEngine.textFont = textFont;
		GameEngine.numberFont = numberFont;
		GameEngine.captionFont = captionFont;
		GameEngine.messageFont = messageFont;
	}

	public final boolean isIdle() {
		return dialog == null && (screenManager == null || !screenManager.isShowing());
	}

	/**
	 * Step 0 loads sprites and resets, step 1 creates the strip and overlay, and any later step
	 * shows a hint for modes 1 to 3.
	 */
	public final void loadStage(int step) {
		if(step == 0) {
			gameData = new GameData();
			gameData.layout.leftSprite = ImageLoader.load(262228);
			gameData.layout.rightSprite = ImageLoader.load(262229);
			gameData.layout.centerSprite = ImageLoader.load(262226);
			gameData.layout.bottomSprite = ImageLoader.load(262227);
			gameData.layout.topSprite = ImageLoader.load(262324);
			gameData.layout.frameSprite = ImageLoader.load(262230);
			gameData.layout.frameW = gameData.layout.leftSprite.getWidth();
			gameData.layout.frameH = gameData.layout.leftSprite.getHeight();
			ScreenLayout.arrowWidth = gameData.layout.frameSprite.getWidth();
			ScreenLayout.arrowHeight = gameData.layout.frameSprite.getHeight();
			// The subtraction binds before the shift, so the frame is centred in the left sprite:
			// frameW 100 and arrowWidth 80 give offsetX 10.
			gameData.layout.offsetX = gameData.layout.frameW - ScreenLayout.arrowWidth >> 1;
			gameData.layout.offsetY = gameData.layout.frameH - ScreenLayout.arrowHeight >> 1;
			// The heights of frames 0, 1 and 2 of bottomSprite serve as layout sizes.
			gameData.layout.stepCount = gameData.layout.bottomSprite.getFrameHeight(0);
			ScreenLayout.topMargin = gameData.layout.bottomSprite.getFrameHeight(1);
			gameData.layout.topCount = gameData.layout.bottomSprite.getFrameHeight(2);
			ScreenLayout.scrollY = 0;
			gameData.layout.scrollStep = 0;
			// Example: arrowHeight 200, topMargin 20, topCount 10 and stepCount 16 give 170 / 17 +
			// 2 = 12 rows.
			gameData.layout.rowCount = (ScreenLayout.arrowHeight - ScreenLayout.topMargin - gameData.layout.topCount) / (gameData.layout.stepCount + 1) + 2;
			ImageLoader.load(262219);
			lifeIcon = ImageLoader.load(262218);
			lifeEmpty = ImageLoader.load(262261);
			clockFont = ImageLoader.load(262241);
			digitFont = ImageLoader.load(262262);
			labelFont = ImageLoader.load(262240);
			clockIcon = ImageLoader.load(262223);
			hudFrame = new Sprite(262221);
			ImageLoader.load(262224);
			ImageLoader.load(262220);
			barFrame = ImageLoader.load(262265);
			ImageLoader.load(262272);
			barLeft = ImageLoader.load(262279);
			barMid = ImageLoader.load(262277);
			barRight = ImageLoader.load(262278);
			barEndLeft = ImageLoader.load(262326);
			barEndRight = ImageLoader.load(262327);
			counterSprite = ImageLoader.load(262274);
			warnSprite = ImageLoader.load(262304);
			alertSprite = ImageLoader.load(327680);
			pointer = ImageLoader.load(262303);
			pointerDim = ImageLoader.load(262302);
			System.out.println("+++++++++++++++++++++++++++++++ GameEngine.java load()");
			// reset needs gameData, so it runs only after it is built.
			reset();
			if(dialog != null) {
				dialog.refresh();
			}
		} else if(step == 1) {
			// Baseline at 80% of screen height plus 12, e.g. 268 on a 320-pixel screen.
			progressBar = new ProgressBar(12 + Resources.getScreenHeight() * 80 / 100);
			screenManager = new ScreenManager();
			screenManager.init();
		} else if(gameMode == 1 || gameMode == 2 || gameMode == 3) {
			if(gameMode == 2) {
				// The first hint in a mode is a fixed string. Later hints pick one of three
				// strings from the random result 0, 1 or 2.
				if(!hintShown) {
					screenManager.show(Resources.getString(213), 0);
					hintShown = true;
				} else if((choiceResult = RandomSource.nextInt(3)) == 0) {
					screenManager.show(Resources.getString(215), 0);
				} else if(choiceResult == 1) {
					screenManager.show(Resources.getString(216), 0);
				} else if(choiceResult == 2) {
					screenManager.show(Resources.getString(217), 0);
				}
			} else if(gameMode == 1 && SaveData.getInstance().getFlag(1) == 0) {
				if(!introShown) {
					screenManager.show(Resources.getString(208), 0);
					introShown = true;
				} else {
					choiceResult = RandomSource.nextInt(3);
					System.out.println("GameEngine.loadvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
					if(choiceResult == 0) {
						screenManager.show(Resources.getString(210), 0);
					} else if(choiceResult == 1) {
						screenManager.show(Resources.getString(211), 0);
					} else if(choiceResult == 2) {
						screenManager.show(Resources.getString(212), 0);
					}
				}
			} else if(gameMode == 3) {
				System.out.println("GAME_MODE_RENOVATION");
				if(!renovationHintShown) {
					screenManager.show(Resources.getString(218), 0);
					renovationHintShown = true;
				} else if((choiceResult = RandomSource.nextInt(3)) == 0) {
					screenManager.show(Resources.getString(220), 0);
				} else if(choiceResult == 1) {
					screenManager.show(Resources.getString(221), 0);
				} else if(choiceResult == 2) {
					screenManager.show(Resources.getString(222), 0);
				}
			}
		}

		System.gc();
	}

	/**
	 * Returns the engine to state 0, hides the strip, and rebuilds gameData for the current
	 * gameMode.
	 */
	private void reset() {
		stateCode = 0;
		refreshPending = true;
		quitPending = false;
		if(progressBar != null) {
			// A timer of -3 makes both updateFrame and paint skip the strip.
			ProgressBar.timer = -3;
		}

		gameData.setup(gameMode, 0);
		countdown = 1500;
		bonusCollected = false;
		dialog = null;
		System.gc();
	}

	public final void restartGame() {
		SaveData.getInstance().clearFlag(1);
		Game.quitRequested = true;
		stateCode = 0;
		System.out.println("+++++++++++++++++++++++++++++++ GameEngine.java resetQuitGame()");
		reset();
	}

	/**
	 * Queues state 1; the argument is ignored.
	 */
	public static void requestReturn(int unused) {
		nextState = 1;
	}

	/**
	 * Returns -1 normally. A pending key can return 1, 23 or 24, and the stage in state 6 can
	 * return 24.
	 */
	public final int updateFrame(int elapsed, InputEvent event) {
		// A queued state change takes the whole call. It also discards input so that keys pressed
		// before the change do not act on the new state.
		if(nextState != -1) {
			switch (nextState) {
				case 6:
					Game.stage.reset();
					dialog = null;
					break;
				default:
					break;
			}

			stateCode = nextState;
			nextState = -1;
			// Any state other than 0 raises the menu request.
			if(stateCode != 0) {
				Game.menuRequested = true;
			}

			this.clearInput();
			refreshPending = true;
			return -1;
		}

		if(refreshPending) {
			// State 1 restarts sound 9, but only when no overlay is showing.
			if(!screenManager.isShowing()) {
				switch(stateCode) {
				case 1:
					Resources.stopSound();
					Resources.playSound(9, 0);
					break;
				default:
					break;
				}
			}

			refreshPending = false;
		}

		if(pendingKey != -1) {
			int result;
			// While the overlay shows, it receives the key; otherwise the key code picks a result
			// below.
			if(screenManager.isShowing()) {
				screenManager.pressKey(pendingKey, pressedKeys);
				this.clearInput();
				result = -1;
			} else {
				int key = pendingKey;
				this.clearInput();
				if(key == 9) {
					result = 1;
				} else if(key == 13) {
					result = 23;
				} else if(key == 23) {
					nextState = 1;
					reset();
					result = -1;
				} else if(key != 1 && pendingKey != 1) {
					if(key == 14) {
						Game.menuRequested = true;
						if(stateCode == 4 && quitPending) {
							quitPending = false;
						}
					} else if(key == 1) {
						Game.menuRequested = true;
						if(stateCode == 4 && quitPending) {
							quitPending = false;
						}
					}
					result = -1;
				} else if(!bonusCollected) {
					result = 24;
				} else {
					nextState = 6;
					result = -1;
				}
			}

			if(result != -1) {
				return result;
			}
		}

		// Calls are batched until at least 16 ms build up: two 10 ms calls give one tick with
		// delta 20.
		frameAccumulator += elapsed;
		if(frameAccumulator < 16) {
			return -1;
		}

		// elapsed time per update is capped so a long pause does not skip ahead
		int delta;
		if((delta = frameAccumulator) > 333) {
			// For example, an accumulated 500 ms becomes a 333 ms delta.
			delta = 333;
		}

		frameAccumulator = 0;
		frameDelta = delta;
		refreshPending = true;
		// A break out of this block skips the rest of the key handling but not the tick.
		handleKeys: {
			if(stateCode == 0) {
				// In state 0, select starts play: mode 3 goes straight to state 1, and other modes
				// go to intro state 7.
				if((pressedKeys & 16) != 0 || (releasedKeys & 16) != 0) {
					releasedKeys = 0;
					pressedKeys = 0;
					if(gameMode == 3) {
						nextState = 1;
						break handleKeys;
					}

					nextState = 7;
					break handleKeys;
				}
			} else if(((pressedKeys & 16) != 0 || (releasedKeys & 16) != 0) && ScreenManager.acceptsSelect && !freezeFrame) {
				releasedKeys = 0;
				pressedKeys = 0;
				gameData.onSelect();
				if(gameData.awaitingRelease || gameData.holdActive || gameData.awaitingConfirm) {
					resetHoldMeter();
				}
			}

			if(Game.debugMode && freezeFrame) {
				if((pressedKeys & 8) != 0 || (releasedKeys & 8) != 0) {
					// Only the latched bit is cleared, so a held key keeps scrolling 708 units
					// every tick.
					releasedKeys &= -9;
					gameData.scroll(-708);
				}

				if((pressedKeys & 4) != 0 || (releasedKeys & 4) != 0) {
					releasedKeys &= -5;
					gameData.scroll(708);
				}
			}
		}

		idleTicks += delta;
		// Each 700 ms cycle ends the score flash.
		if(idleTicks > 700) {
			idleTicks = 0;
			GameData.scoreFlash = false;
		}

		if(stateCode == 0) {
			Resources.updateSound();
			return -1;
		}

		if(stateCode == 7 && !gameData.isIntroRunning()) {
			nextState = 1;
		}

		// The empty-life icon animates only when alertLevel is 1 and exactly one life remains.
		if(GameData.alertLevel == 1 && gameData.getLives() == 1) {
			lifeEmpty.animate(delta);
		}

		if(GameData.state == GameData.waitState) {
			gameData.handleWaitState();
		}

		// A queued message waits until no dialog is open and the overlay is ready. Message 3 opens
		// in mode 1, which lets select dismiss it in onKey.
		if(pendingMessage != -1 && dialog == null && screenManager.isReady()) {
			if(pendingMessage == 3) {
				progressBar.open(Config.messages[pendingMessage], 1);
			} else {
				progressBar.open(Config.messages[pendingMessage], 0);
			}

			pendingMessage = -1;
		}

		// The game advances only while no overlay shows; when update returns 0, state 4 is queued
		// and the game-over hook runs.
		if(screenManager == null || !screenManager.isShowing()) {
			int remaining = gameData.update(delta);
			if(remaining == 0) {
				nextState = 4;
				GameData.onGameOver();
			}
		}

		if(stateCode == 4) {
			if(countdown <= 0) {
				// Once the countdown ends, quitPending is set, but a dialog opens only for types 1
				// and 3.
				if(dialog == null && !screenManager.isShowing()) {
					quitPending = true;
					if(GameData.getType() == 1) {
						dialog = new Dialog(Game.game, getBarWidth(), -1, Resources.getString(81), ResultScreen.getMessage());
						dialog.timer = 0;
					} else if(GameData.getType() == 3) {
						dialog = new Dialog(Game.game, getBarWidth(), -1, Resources.getString(81), ResultScreen.getMessage());
						dialog.timer = 0;
					}
				}
			} else {
				countdown -= delta;
			}
		}

		// Strip timer: -1 becomes 0 to start timing, -2 (set by onKey) becomes -3 to hide, and 0
		// or more counts milliseconds. finish is called once the bar is finished and 4000 ms have
		// passed.
		ProgressBar bar = progressBar;
		if(ProgressBar.timer != -3) {
			if(ProgressBar.timer < 0) {
				if(ProgressBar.timer == -1) {
					ProgressBar.timer = 0;
				} else {
					ProgressBar.timer = -3;
				}
			} else {
				ProgressBar.timer += delta;
				if(bar.finished && ProgressBar.timer >= 4000) {
					bar.finish();
				}
			}
		}

		screenManager.update(delta);
		// A dialog whose update returns true is dropped.
		if(dialog != null && dialog.update(delta)) {
			dialog = null;
		}

		int stageResult;
		// The stage arrays are indexed by gameMode - 1, so gameMode must be at least 1 here. Only
		// a stage result of 24 is passed out.
		if(stateCode == 6 && (stageResult = Game.stage.update(delta, Game.stage.stageTimes[gameMode - 1], Game.stage.stageLimits[gameMode - 1], -1)) == 24) {
			return stageResult;
		}

		return -1;
	}

	public final void paint(Graphics graphics) {
		int screenWidth = Resources.getScreenWidth();
		int screenHeight = Resources.getScreenHeight();
		// State 0 draws the backdrop and the blinking prompt, which is visible for 500 of every
		// 700 ms.
		if(stateCode == 0) {
			Game.drawBackdrop(graphics, 100);
			if(idleTicks < 500) {
				Game.messageFont.drawString(graphics, Resources.getString(207), Resources.getScreenWidth() >> 1, Resources.getScreenHeight() - 23, 17);
			}
		} else {
			if(stateCode == 7) {
				gameData.paintIntro(graphics);
			} else {
				gameData.paint(graphics);
			}

			// Lives show unless the layout is fullscreen; type 3 always shows them.
			boolean showLives = !ScreenLayout.fullscreen;
			if(GameData.getType() == 3) {
				showLives = true;
				int counter = GameData.counterValue;
				int levelIndex;
				// Level 5 and above clamp to index 4; level 3 gives 2. Level 0 gives -1, which
				// hides the counter.
				if(GameData.level >= 5) {
					levelIndex = 4;
				} else {
					levelIndex = GameData.level - 1;
				}

				if(levelIndex != -1) {
					barX = gameData.counterY;
					counterSprite.animate(frameDelta);
					int digits = 0;
					// Counts decimal digits, at most 7: 345 gives 3, and 0 gives 0, so nothing is
					// drawn.
					for(int limit = 1; digits <= 6 && counter >= limit; limit *= 10, digits++) {
					}

					int barWidth = digits * digitFont.getFrameWidth(0);
					int iconWidth = counterSprite.getFrameWidth(0);
					// Right-aligns the counter so that the icon, digits and two bar caps fit, then
					// shifts it 3 pixels.
					int x = Resources.getScreenWidth() - barWidth - iconWidth - (barLeft.getFrameWidth(0) << 1) + 3;
					int y = barX;
					counterSprite.setPosition(x, y);
					drawBar(graphics, x + iconWidth, y, barWidth, false);
					drawDigits(graphics, digitFont, counter, digits, x + iconWidth + barLeft.getFrameWidth(0), y, false);
				}

				// The clock always draws 0 in both two-digit fields, with frame 10 of clockFont
				// between them.
				int clockWidth = (3 * clockFont.getFrameWidth(0) + clockFont.getFrameWidth(10)) / 2;
				// barFrame is centred over hudFrame, which is drawn at x 3 just below it.
				barFrame.draw(graphics, 3 + hudFrame.getWidth() / 2 - barFrame.getFrameWidth(0) / 2, 0);
				hudFrame.draw(graphics, 3, 0 + barFrame.getHeight());
				int clockX = hudFrame.getFrameWidth(0) / 2 - clockWidth - 4;
				int clockY = barFrame.getHeight() + hudFrame.getFrameHeight(0) / 2 - 2;
				spriteStep = clockFont.getFrameWidth(0);
				int separatorWidth = clockFont.getFrameWidth(10);
				drawDigits(graphics, clockFont, 0, 2, clockX, clockY, true);
				// The separator follows two digit widths, and the second field starts two
				// separator widths later.
				int separatorX = clockX + (spriteStep << 1);
				clockFont.setFrame(10);
				clockFont.draw(graphics, separatorX, clockY);
				drawDigits(graphics, clockFont, 0, 2, separatorX + (separatorWidth << 1), clockY, true);
			}

			if(GameData.getType() == 1) {
				if(!gameData.bonusMode) {
					int count = GameData.getCount();
					int levelIndex;
					if(GameData.level >= 5) {
						levelIndex = 4;
					} else {
						levelIndex = GameData.level - 1;
					}

					if(levelIndex != -1) {
						// The target is count * 708 - 354 past the progress position. Each frame
						// barSpeed grows by frameDelta up to 1000 and barX covers that fraction of
						// the gap: speed 250 and gap 400 move it by 100. At 1000 the whole gap
						// closes in one step.
						int targetX = gameData.progress.getPosition() + count * 708 - 354;
						if(barX != targetX) {
							barSpeed = Math.min(barSpeed + frameDelta, 1000);
							barX += (targetX - barX) * barSpeed / 1000;
						} else {
							barSpeed = 0;
						}

						counterSprite.animate(frameDelta);
						int digits = 0;
						for(int limit = 1; digits <= 6 && count >= limit; limit *= 10, digits++) {
						}

						int barWidth = digits * digitFont.getFrameWidth(0) + 6;
						int iconWidth = counterSprite.getFrameWidth(0);
						int x = Resources.getScreenWidth() - barWidth - iconWidth - (barEndLeft.getFrameWidth(0) << 1);
						// The product is taken before the shift, so y rises 13/256 pixel per unit:
						// an offset of 512 raises the counter by 26 pixels.
						int y = gameData.baseY - (13 * (barX - gameData.baseOffset) >> 8);
						counterSprite.setPosition(x, y);
						drawBar(graphics, x + iconWidth, y, barWidth, false);
						drawDigits(graphics, digitFont, count, digits, x + iconWidth + barEndLeft.getFrameWidth(0), y, false);
					}
				}

				int levelIndex;
				if(GameData.level >= 5) {
					levelIndex = 4;
				} else {
					levelIndex = GameData.level - 1;
				}

				if(levelIndex != -1) {
					// Shows the larger of count and target.
					int best = Math.max(GameData.getCount(), GameData.getTarget());
					int targetX = gameData.progress.getPosition() + best * 708 - 354;
					if(barX != targetX) {
						barSpeed = Math.min(barSpeed + frameDelta, 1000);
						barX += (targetX - barX) * barSpeed / 1000;
					} else {
						barSpeed = 0;
					}

					if(warnSprite != null) {
						warnSprite.animate(frameDelta);
					}

					alertSprite.animate(frameDelta);
					int digits = 0;
					for(int limit = 1; digits <= 6 && best >= limit; limit *= 10, digits++) {
					}

					int barWidth = digits * digitFont.getFrameWidth(0) + 6;
					int iconWidth = warnSprite.getFrameWidth(0);
					int x = Resources.getScreenWidth() - barWidth - iconWidth - (barEndLeft.getFrameWidth(0) << 1);
					int y = gameData.baseY - (13 * (barX - gameData.baseOffset) >> 8);
					// Pointer sequence: the dim pointer plays first. If a hold has started, the
					// bright pointer then animates, and after 4000 ms the meter resets. Otherwise
					// the finished dim pointer is switched off and the intro is marked done.
					if(gameData.bonusMode && gameData.holdActive && !gameData.holdIntroDone) {
						if(GameData.holdStarted) {
							pointerDim.animate(frameDelta);
							if(pointerDim.isFinished()) {
								pointer.animate(frameDelta);
								if((holdTicks += frameDelta) > 4000) {
									resetHoldMeter();
								}
							} else {
								pointer.setFrame(0);
								holdTicks = 0;
							}
						} else {
							pointerDim.animate(frameDelta);
							if(pointerDim.isFinished()) {
								pointerDim.setActive(false);
								gameData.holdIntroDone = true;
							}
						}
					}

					// The bar caps animate when the target is no greater than the level, or is
					// below 1.
					if(gameData.bonusMode && (GameData.getTarget() <= GameData.level || GameData.getTarget() < 1)) {
						if(warnSprite != null) {
							warnSprite.setPosition(x, y);
						}

						drawBar(graphics, x + iconWidth, y, barWidth, true);
						drawDigits(graphics, digitFont, best, digits, x + iconWidth + barEndLeft.getFrameWidth(0), y, false);
						if(!gameData.holdIntroDone && gameData.holdActive) {
							if(holdTicks > 0) {
								pointer.draw(graphics, Resources.getScreenWidth() >> 1, Resources.getScreenHeight() >> 1);
							} else if(!pointerDim.isFinished()) {
								pointerDim.draw(graphics, Resources.getScreenWidth() >> 1, Resources.getScreenHeight() >> 1);
							}
						}
					} else if(gameData.bonusCounterShown) {
						// Places the target counter above both the bar position and the bonus top,
						// whichever is higher, then moves it down 36 pixels.
						int alertY = 36 + Math.min(y - pointer.getHeight() - 3 * warnSprite.getWidth() / 4, gameData.bonusTop - pointer.getHeight() - warnSprite.getWidth() / 2);
						alertSprite.setPosition(x - alertSprite.getWidth(), alertY - alertSprite.getHeight() / 2);
						if(warnSprite != null) {
							warnSprite.setPosition(x, alertY);
						}

						drawBar(graphics, x + iconWidth, alertY, barWidth, false);
						drawDigits(graphics, digitFont, GameData.getTarget(), digits, x + iconWidth + barEndLeft.getFrameWidth(0), alertY, false);
					}
				}

				clockIcon.draw(graphics, 10, 5);
				String scoreText = "" + GameData.score;
				int length = scoreText.length();
				int startX;
				// The score field starts at the clock icon's frame offset. Mid tiles cover one
				// digit width more than the score's text length, and a right cap follows.
				int tileX = startX = 10 + clockIcon.getFrame(0).offsetX;
				int tileY = 5 + clockIcon.getFrame(0).offsetY;
				int fieldWidth = (length + 1) * digitFont.getFrameWidth(0);
				int tileWidth = barMid.getWidth();

				for(; tileX < startX + fieldWidth; tileX += tileWidth) {
					barMid.draw(graphics, tileX, tileY);
				}

				barRight.draw(graphics, tileX, tileY);
				// A negative score is stored back as 0, so later frames start from 0.
				if(GameData.score < 0) {
					GameData.score = 0;
				}

				// labelFont is used while scoreFlash is set; updateFrame clears it every 700 ms.
				if(GameData.scoreFlash) {
					drawDigits(graphics, labelFont, GameData.score, length, startX + digitFont.getFrameWidth(0), 5 + clockIcon.getFrame(0).offsetY, true);
				} else {
					drawDigits(graphics, digitFont, GameData.score, length, startX + digitFont.getFrameWidth(0), 5 + clockIcon.getFrame(0).offsetY, true);
				}
			}

			if(showLives) {
				int x = screenWidth - 10 - lifeIcon.getWidth();
				int y;
				if(gameMode == 1) {
					y = 5;
				} else {
					y = barFrame.getFrameHeight(0);
				}

				// With two or more lives, the normal icon shows the count. With 0 or 1, the empty
				// icon shows it, held at frame 0 when no lives remain.
				if(gameData.getLives() > 1) {
					lifeIcon.draw(graphics, x, y);
					drawDigits(graphics, digitFont, gameData.getLives(), 1, x + lifeIcon.getFrame(0).offsetX - 3, y + lifeIcon.getFrame(0).offsetY, true);
				} else {
					if(gameData.getLives() == 0) {
						lifeEmpty.setFrame(0);
					}

					lifeEmpty.draw(graphics, x, y);
					drawDigits(graphics, labelFont, gameData.getLives(), 1, x + lifeIcon.getFrame(0).offsetX - 3, y + lifeIcon.getFrame(0).offsetY, true);
				}
			}

			gameData.paintOverlay(graphics);
			gameData.paintForeground(graphics);
		}

		if(dialog != null) {
			dialog.paint(graphics);
		} else if(stateCode != 0 && stateCode != 6) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

		// The strip is drawn only when the layout is not fullscreen and the timer is not -3. Its
		// text appears only once the timer is 0 or more.
		if(!ScreenLayout.fullscreen) {
			ProgressBar bar = progressBar;
			if(ProgressBar.timer != -3) {
				int barWidth = Resources.getScreenWidth();
				int top = bar.baseY - (bar.font.getHeight() >> 1) - 2;
				graphics.setColor(2114124);
				graphics.fillRect(0, top + bar.font.getHeight() / 4, barWidth, bar.font.getHeight());
				graphics.setColor(1138336);
				graphics.drawRect(-1, top - 1 + bar.font.getHeight() / 4, barWidth + 1, bar.font.getHeight() + 1);
				if(ProgressBar.timer >= 0) {
					if(bar.finished) {
						bar.font.drawString(graphics, bar.label, barWidth / 2, bar.baseY - (bar.font.getHeight() >> 1), 17);
					} else {
						// the message scrolls in from the right edge
						int textX = barWidth - ProgressBar.timer * 45 / 1000;
						bar.font.drawString(graphics, bar.label, textX, bar.baseY - (bar.font.getHeight() >> 1), 20);
						// The message finishes once fully off the left edge: width 240 and text
						// width 120 finish after 8000 ms at 45 pixels per second.
						if(textX + bar.textWidth < 0) {
							bar.finish();
						}
					}
				}
			}
		}

		screenManager.paint(graphics);
		// The stage in state 6 draws over everything else.
		if(stateCode == 6) {
			Game.stage.paint(graphics, 0, 0, Game.stage.stageTimes[gameMode - 1], -1);
		}

		++drawCount;
	}

	/**
	 * Drops pending input and requests a refresh, so keys held across the hide do not act.
	 */
	public final void onHide() {
		clearInput();
		refreshPending = true;
		Flow.resultScreen.clearKeys();
	}

	public final void requestTitle() {
		refreshPending = true;
		// State 0 is applied on the next updateFrame.
		nextState = 0;
	}

	private void clearInput() {
		pendingKey = -1;
		pressedKeys = 0;
		releasedKeys = 0;
	}

	/**
	 * Returns true for a press that maps to 53, even when no select key is set; pendingKey is set
	 * only when one is.
	 */
	private static boolean isSelectPress(int keyCode, int action) {
		if(action == 0 && Resources.mapKey(keyCode) == 53) {
			if(Resources.getSelectKey() != -1) {
				pendingKey = Resources.getSelectKey();
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Routes a key to the stage in state 6, the overlay, a dialog, or the key bitmasks, in that
	 * order of checks. State 7 ignores keys.
	 */
	public final void onKey(int keyCode, int action) {
		if(stateCode == 0) {
			Game.menuRequested = true;
		}

		if(stateCode == 6) {
			Game.stage.onKey(keyCode, action);
		}

		// Select dismisses a mode-1 message by setting the timer to -2, which updateFrame turns
		// into -3.
		if(ProgressBar.timer >= 0 && progressBar.mode == 1 && Resources.mapKey(keyCode) == 53) {
			ProgressBar.timer = -2;
		}

		// Action 3 stores the raw code for updateFrame.
		if(action == 3) {
			pendingKey = keyCode;
		}

		if(screenManager.isShowing()) {
			isSelectPress(keyCode, action);
			screenManager.onKey(keyCode, action);
		} else if(stateCode == 7) {
			;
		} else if(dialog != null) {
			// Select closes the dialog only when a select key is set; other keys are forwarded to
			// the dialog.
			if(isSelectPress(keyCode, action)) {
				if(pendingKey != -1) {
					dialog.close();
				}

			} else {
				dialog.onKey(keyCode, action);
			}
		} else if(action == 0 || action == 1) {
			// Mapped actions 50, 52, 53, 54 and 56 set bits 4, 1, 16, 2 and 8; other actions set
			// none.
			int gameAction = Resources.mapKey(keyCode);
			int mask = 0;
			switch (gameAction) {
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

			if(action == 0) {
				pressedKeys |= mask;
				releasedKeys |= mask;
			} else {
				pressedKeys &= ~mask;
			}

			// Debug keys toggle fps display, fullscreen view (mode 1 only), frame freeze and
			// hitboxes, or run the debug action.
			if(action == 0 && Game.debugMode) {
				switch (keyCode) {
					case 35:
						showFps = !showFps;
						return;
					case 42:
						if(gameMode == 1) {
							fullscreenView = !fullscreenView;
							if(fullscreenView) {
								ScreenLayout.fullscreen = true;
								ScreenLayout.scrollY = ScreenLayout.arrowHeight;
								return;
							}

							gameData.layout.restoreView();
							return;
						}
						break;
					case 48:
						freezeFrame = !freezeFrame;
						return;
					case 49:
						showHitboxes = !showHitboxes;
						return;
					case 51:
						gameData.debugAction();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Restarts the dim pointer from frame 0 and clears the hold state and timer.
	 */
	public static void resetHoldMeter() {
		pointerDim.setActive(true);
		pointerDim.setFrame(0);
		GameData.holdStarted = false;
		holdTicks = 0;
	}

	/**
	 * Draws a left cap at x, tiles barMid until length is covered, and puts the right cap where
	 * tiling stopped. For length 20 with 8-pixel tiles, tiles sit at x, x+8 and x+16, and the cap
	 * at x+24.
	 */
	private void drawBar(Graphics graphics, int x, int y, int length, boolean animated) {
		int startX = x;
		if(animated) {
			barEndLeft.animate(frameDelta);
			barEndLeft.draw(graphics, x, y);
		} else {
			barLeft.draw(graphics, x, y);
		}

		int tileWidth = barMid.getWidth();

		for(; x < startX + length; x += tileWidth) {
			barMid.draw(graphics, x, y);
		}

		if(animated) {
			barEndRight.animate(frameDelta);
			barEndRight.draw(graphics, x, y);
		} else {
			barRight.draw(graphics, x, y);
		}
	}

	// draws the lowest digits of value from right to left, ending at startX + count digit widths
	private void drawDigits(Graphics graphics, Sprite font, int value, int count, int startX, int y, boolean padded) {
		spriteStep = font.getFrameWidth(0);
		int index = 0;
		boolean done = false;
		// For value 345 and count 2, the 5 is drawn at startX + w and the 4 at startX; the 3 is
		// dropped.
		int x = startX + spriteStep * count;

		while(!done) {
			x -= spriteStep;
			if(count > index) {
				font.setFrame(value % 10);
				font.draw(graphics, x, y);
			}

			value /= 10;
			++index;
			if(count == -1) {
				done = value == 0;
			} else {
				done = count <= index;
			}
		}

	}

	/**
	 * If save flag SAVE_FLAGS[3] is 1, clears it and queues message 3; the argument is ignored.
	 */
	public static void unlockBonus(int unused) {
		if(SaveData.getInstance().getFlag(SAVE_FLAGS[3]) == 1) {
			SaveData.getInstance().clearFlag(SAVE_FLAGS[3]);
			pendingMessage = 3;
		}

	}

	/**
	 * Dialog width is 60% of the screen, e.g. 144 on a 240-pixel screen.
	 */
	private static int getBarWidth() {
		return Resources.getScreenWidth() * 60 / 100;
	}

	/**
	 * index must be 0..20. Only the first unlock of an index queues its message, and pendingMessage
	 * later indexes Config.messages.
	 */
	public static void markUnlocked(int index) {
		if(!unlocked[index]) {
			pendingMessage = index;
			unlocked[index] = true;
		}

	}

	/**
	 * Also zeroes modeTicks.
	 */
	public static void setGameMode(int mode) {
		gameMode = mode;
		modeTicks = 0;
	}

	public static int getGameMode() {
		return gameMode;
	}

	public static void resetModeTicks() {
		modeTicks = 0;
	}

	/**
	 * Calls the lookups only for their effect; the returned strings are discarded.
	 */
	public static void preloadStrings() {
		Resources.getString(191);
		Resources.getString(202);
		Resources.getString(206);
		Resources.getString(10);
	}

	/**
	 * gameData becomes null, so loadStage(0) must run again before updateFrame or paint.
	 */
	public final void release() {
		gameData.release();
		dialog = null;
		gameData = null;
	}

	/**
	 * Returns the opposite of isIdle.
	 */
	public final boolean isBusy() {
		return dialog != null || screenManager != null && screenManager.isShowing();
	}
}
