/*
 * Runs a MIDP game screen as a state machine keyed on the byte field state. updateGame ticks the
 * canvas, decides whether to repaint, and then runs GameLogic; render paints whatever the current
 * state calls for. Painting also moves the flow along: splash and loading states count frames and
 * switch state, the language menu reads keys through logic, and state 17 ends the route intro and
 * picks the next screen. Text goes through drawLabel, which picks one of four sprite fonts and
 * refreshes the static lineSpacing, and through drawWrappedTextLines, which wraps and scrolls long
 * strings using menuSelection as the scroll offset. Gameplay state 15 paints a tiled Scene that
 * setTileParams and then createScene build.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The images are static, so they are shared by every instance; render sets several of them to null
 * and reloads them when a state needs them again.
 */
public class GameScreen extends BaseCanvas implements SpriteTables {
	public boolean active;
	private static Image splashImage;
	private static Image backgroundImage;
	private static Image menuImage;
	public static Image panelImage;
	public static Image overlayImage;
	private static Image logoImage;
	private static Image mapImage;
	private static Image tileImage;
	public static Image arrowImage;
	public static Image iconImage;
	/**
	 * Chooses the branch in render; splash, menu and route branches assign it while painting, and
	 * pauseGame moves it to 12.
	 */
	public byte state;
	public byte previousState;
	/**
	 * Shared by the splash, loading, route-result and unlock states; each of them resets it to 0
	 * when it hands over to another state.
	 */
	public int frameCounter;
	/**
	 * Also the scroll offset of drawWrappedTextLines, which clamps it, and the table selector in
	 * drawScoreTable (0 for scores, else times).
	 */
	public int menuSelection;
	public GameLogic logic;
	public String logBuffer;
	private short spareShort;
	public int blinkPhase;
	/**
	 * Bit 4 hides the arrows and the cursor character on the name-entry screen (state 16).
	 */
	public int hideFlags;
	public int pendingFlags;
	private Sprite[] normalFont;
	private Sprite[] highlightedFont;
	private Sprite[] boxedFont;
	private Sprite[] smallFont;
	public int fontStyle;
	public int textX;
	public int lineStep;
	public int scrollOffset;
	/**
	 * Stays -1 until the first setMessageState call; from then on each call clears the footers
	 * before setting new ones.
	 */
	public int messageState;
	public String footerRightText;
	public String footerLeftText;
	public static int glyphWidth;
	public static int fontAscent;
	/**
	 * Static, and rewritten by every drawLabel call from the height of the font it selected, so
	 * its value depends on the last label drawn.
	 */
	public static int lineSpacing;
	/**
	 * Advanced by one per paint in state 17 until it reaches routeSteps.length - 2.
	 */
	public int stepIndex = 0;
	/**
	 * In this class only the length is read: 21 entries, so stepping stops at 19 and the intro
	 * ends once stepIndex passes 16.
	 */
	public int[] routeSteps = {0, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 0, 4, 0, 5, 6, 7, 8, 9, 10};
	private int[] routeAlternate = {0, 1, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 0, 4, 0, 5, 6, 7, 8, 9, 10};
	public static int STATE_MENU_START = 14;
	public static int STATE_MENU_OPTIONS = 15;
	public static int STATE_MENU_HELP = 16;
	public static int STATE_MENU_CONFIRM = 17;
	public static int STATE_MENU_RESUME = 18;
	public static int STATE_MENU_SOUND = 19;
	public static int STATE_MENU_LEVEL = 20;
	public static int STATE_MENU_QUIT = 21;
	public static int STATE_SPLASH_DONE = 22;
	public boolean pausedFlag;
	public int retryCount;
	public Sprite[] titleSprites;
	/**
	 * Added to 52 to pick the title text in state 17; that text must contain '^'.
	 */
	public static int menuTitleIndex = -1;
	/**
	 * Byte fields, so setTileParams keeps only the low eight bits of the size it is given.
	 */
	public byte tileWidth;
	public byte tileHeight;
	public Scene scene;
	public int tileImageId;

	public int repaintCount;

	public int progress;

	/**
	 * Starts in state 0, the loading splash, and loads the same string table that option 0 of the
	 * language menu selects.
	 */
	public GameScreen(MIDlet midlet) {
		super(midlet);
		state = 0;
		frameCounter = 0;
		menuSelection = 0;
		pendingFlags = 0;
		hideFlags = 0;
		logBuffer = " ";
		progress = 0;
		repaintCount = 0;
		retryCount = 0;
		pausedFlag = false;
		blinkPhase = 0;
		previousState = 0;
		spareShort = 0;
		fontStyle = 20;
		textX = 10;
		lineStep = 15;
		scrollOffset = 0;
		messageState = -1;
		footerRightText = "";
		footerLeftText = "";
		logic = new GameLogic(this);
		active = true;
		loadStrings(3072);
	}

	/**
	 * Every action is passed on to BaseCanvas after the local handling. Action 0 loads the splash,
	 * map, title sprites, arrow and icon before finishLoading. Actions 1 and 2 pause and resume,
	 * and each leaves a marker in logBuffer.
	 */
	public void handleAction(int action) {
		if (action == 0) {
			delay(100);
			splashImage = loadImage(14336);
			mapImage = loadImage(10242);
			titleSprites = loadSprites(10241);
			arrowImage = loadImage(9219);
			iconImage = loadImage(9218);
			finishLoading(100);
		} else if (action == 1) {
			logBuffer += " int ";
			pauseGame();
		} else if (action == 2) {
			logBuffer += " res ";
			resumeGame();
		} else if (action == 5) {
			logBuffer += " resA ";
		}
		super.handleAction(action);
	}

	/**
	 * Each update reads progress, ticks, repaints by the rules below, and then always runs the
	 * game logic once.
	 */
	public void updateGame() {
		progress = getProgress();
		tick();
		// In gameplay on level 3 stage 37 the screen is repainted at most five times. After that
		// the next branch takes over; because it skips repainting while state is 15, the screen
		// stays frozen until the state changes.
		if (repaintCount < 5 && state == 15 && GameLogic.level == 3 && GameLogic.stage == 37) {
			repaintCount++;
			if (!isRepaintPending()) {
				repaintScreen();
			}
		} else if ((GameLogic.level == 1 && (GameLogic.stage == 30 || GameLogic.stage == 31 || GameLogic.stage == 16 || GameLogic.stage == 20))
				|| (GameLogic.level == 3 && (GameLogic.stage == 3 || GameLogic.stage == 24 || GameLogic.stage == 37))
				|| (GameLogic.level == 4 && (GameLogic.stage == 22 || GameLogic.stage == 12 || GameLogic.stage == 21 || GameLogic.stage == 44
						|| GameLogic.stage == 43))) {
			// For the listed level and stage pairs, repaints happen only outside gameplay, and the
			// five-repaint budget is reset so it can run again.
			if (state != 15) {
				repaintCount = 0;
				if (!isRepaintPending()) {
					repaintScreen();
				}
			}
		} else {
			if (!isRepaintPending()) {
				repaintScreen();
			}
		}
		logic.run();
	}

	/**
	 * Gameplay (state 15) is drawn first and separately; every other state goes through the
	 * switch, and the footer texts are drawn last on every frame.
	 */
	public void render(Graphics graphics) {
		if (state == 15) {
			if (backgroundImage != null) {
				// The menu background is not needed during gameplay, so it is dropped and a
				// collection is requested to free its memory.
				backgroundImage = null;
				Runtime.getRuntime().gc();
			}
			scene.scrollTo(GameLogic.cameraX, GameLogic.cameraY);

			// The scene is painted 40 pixels down, below the header band, and the translation is
			// undone right after because MIDP translations accumulate.
			graphics.translate(0, 40);
			scene.paint(graphics);
			graphics.translate(0, -40);
			logic.drawWorld(graphics);
			logic.drawBackground(graphics);
			logic.drawHud(graphics);
		} else {
			switch (state) {
			case -5: {
				drawHeader(graphics);
				drawLabel(graphics, getText(42), 88, 52, 17, 0, 1);
				break;
			}
			case -4: {
				drawHeader(graphics);
				drawTextBox(graphics, getText(104), 156, 3, 70, 17, 0, 1);
				break;
			}
			case -3: {
				drawHeader(graphics);
				drawLabel(graphics, getText(29), 88, 52, 17, 0, 1);
				break;
			}
			case -2: {
				drawHeader(graphics);
				drawTextBox(graphics, getText(105), 166, 3, 70, 17, 0, 1);
				break;
			}
			case 4: {
				drawLevelMenu(graphics);
				break;
			}

			case 14: {
				drawScoreTable(graphics);
				break;
			}
			case 5: {
				drawInstructions(graphics);
				break;
			}
			case 11: {
				drawHeader(graphics);
				drawTextBox(graphics, getText(28), 156, 3, 104, 17, 0, 1);
				break;
			}
			case 7:
				drawScoreTable(graphics);
				break;
			case 8:
				drawSettingsMenu(graphics);
				break;
			case 9: {
				drawCredits(graphics);
				break;
			}
			case 10: {
				drawAbout(graphics);
				break;
			}

			case 12:
				drawPauseMenu(graphics);
				break;
			case 13: {
				if (backgroundImage == null)
					backgroundImage = loadImage(14337);
				graphics.drawImage(backgroundImage, 0, 0, 20);
				drawBlinkPrompt(graphics);
				break;
			}
			case 16: {
				drawHeader(graphics);
				drawLabel(graphics, getText(49), 88, 99, 17, 1, 1);
				int offsetY = -3;
				if ((hideFlags & 4) == 0) {
					// Arrows are drawn below and above the cursor column, each clipped to 12 by 6
					// so only part of arrowImage shows. With cursorIndex 2 the x is 54 + 20 = 74,
					// and the clips start at y 161 and 139. The full 176 by 208 clip is restored
					// after each arrow.
					graphics.setClip(54 + GameLogic.cursorIndex * 10 - 6, 158 - offsetY, 12, 6);
					graphics.drawImage(arrowImage, 54 + GameLogic.cursorIndex * 10, 152 - offsetY, 17);
					graphics.setClip(0, 0, 176, 208);
					graphics.setClip(54 + GameLogic.cursorIndex * 10 - 6, 136 - offsetY, 12, 6);
					graphics.drawImage(arrowImage, 54 + GameLogic.cursorIndex * 10, 136 - offsetY, 17);
					graphics.setClip(0, 0, 176, 208);
				}
				// Every character except the one under the cursor is drawn at 54 + 10 * index; the
				// cursor character is drawn only while bit 4 of hideFlags is clear.
				for (int charIndex = 0; charIndex < GameLogic.nameBuffer.length(); charIndex++) {
					if (charIndex != GameLogic.cursorIndex) {
						drawLabel(graphics, String.valueOf(GameLogic.nameBuffer.charAt(charIndex)),
								54 + charIndex * 10, 141, 17, 0, 1);
					}
					if ((hideFlags & 4) == 0) {
						drawLabel(graphics, String.valueOf(GameLogic.nameBuffer.charAt(GameLogic.cursorIndex)),
								54 + GameLogic.cursorIndex * 10, 141, 17, 0, 1);
					}
				}
				break;
			}
			case 17: {
				if (backgroundImage != null) {
					backgroundImage = null;
					Runtime.getRuntime().gc();
				}

				// The backdrop comes from sprite frame 30 while the intro runs, and from
				// logic.drawBackground once it has ended.
				if (GameLogic.introActive) {
					drawSprite(graphics, logic.sprites[10], 30, 0, 0, 0);
				} else {
					logic.drawBackground(graphics);
				}

				graphics.drawImage(mapImage, 0, 40, 20);
				setFrame(1001, progress);
				drawSprite(graphics, titleSprites, 1001, 32, 136, 0);
				// The route advances one step per paint with a 150 ms delay. After step 16 the
				// intro ends: promptMode rewinds to step 16 and goes to state 13, while unlockMode
				// goes to state 23 and loads the level's animation and sprite set.
				if (!logic.paused && stepIndex < routeSteps.length - 2) {
					delay(150);
					stepIndex++;
					if (stepIndex > (routeSteps.length - 5) && GameLogic.introActive) {
						delay(150);
						GameLogic.introActive = false;
						if (GameLogic.promptMode) {
							stepIndex = routeSteps.length - 5;
							GameLogic.challengeIndex = 0;
							clearMessage();
							state = 13;
						} else if (GameLogic.unlockMode) {
							setMessageState(4);
							frameCounter = 0;
							logDebug("i m here to unlock level");
							state = 23;
							if (GameLogic.level == 1) {
								// Each level maps the frames of its sprite set onto frame ids
								// starting at 31: 17 frames for levels 1 and 3, 25 for levels 2
								// and 0, and 23 for level 4.
								logic.loadAnimation(2052, 8);

								loadSpriteSet(2049);
								for (int ii = 0; ii <= 16; ii++) {
									mapFrame(ii + 31, 2049, ii);
								}
							} else if (GameLogic.level == 2) {
								logic.loadAnimation(2053, 8);

								loadSpriteSet(2050);
								for (int ii = 0; ii <= 24; ii++) {
									mapFrame(ii + 31, 2050, ii);
								}
							} else if (GameLogic.level == 4) {
								logic.loadAnimation(2051, 8);

								loadSpriteSet(2048);
								for (int ii = 0; ii <= 22; ii++) {
									mapFrame(ii + 31, 2048, ii);
								}
							} else if (GameLogic.level == 3) {
								logic.loadAnimation(2052, 8);

								loadSpriteSet(2049);
								for (int ii = 0; ii <= 16; ii++) {
									mapFrame(ii + 31, 2049, ii);
								}
							} else if (GameLogic.level == 0) {
								logic.loadAnimation(2053, 8);

								loadSpriteSet(2050);
								for (int ii = 0; ii <= 24; ii++) {
									mapFrame(ii + 31, 2050, ii);
								}
							}

						}

					}
				} else if (logic.paused || stepIndex < routeSteps.length - 2) {
				} else if (GameLogic.lives <= 0) {
					setMessageState(3);
					state = 18;
				} else {
					if (GameLogic.level > 4) {
						if (GameLogic.scoreRank == -1) {
							setMessageState(4);
							state = 25;
						} else {

							if (logic.checkHighScore() == 1) {

								GameLogic.selectedChar = -1;
								GameLogic.cursorIndex = 0;
								GameLogic.nameBuffer = new StringBuffer("-------");

								setMessageState(5);
								state = 16;
							} else {
								setMessageState(1);
								state = 3;
							}
						}
						GameLogic.level = 0;
						GameLogic.round = 0;

					} else {

						// Counts up to 100 and then wraps to 5, so the value 4 occurs only on the
						// first pass and the footer is set once.
						if (frameCounter < 100)
							frameCounter++;
						else
							frameCounter = 5;
						if (frameCounter == 4)
							setMessageState(4);
						// True for four frames out of every sixteen (frameCounter 0-3, 16-19,
						// ...), so the markers blink.
						if ((frameCounter >> 2) % 4 == 0) {
							int row = logic.markers.length - 1;
							for (int col = 1; col < logic.markers[row].length; col++) {
								// Out-of-range values in columns 1 and 2 have GameLogic.offsetX or
								// offsetY subtracted, and the result is written back into
								// logic.markers.
								if (col == 1 && (logic.markers[row][col] < 0 || logic.markers[row][col] > 10)) {
									logic.markers[row][col] -= GameLogic.offsetX;

								} else if (col == 2 && (logic.markers[row][col] < 0 || logic.markers[row][col] > 10)) {
									logic.markers[row][col] -= GameLogic.offsetY;

								}
								if (logic.markers[row][col] > 0) {
									// A marker value v fills cell (v - 1) % 3, (v - 1) / 3 of a
									// three-wide grid. For v = 5: x = 126 + 13 = 139 and y = 95 +
									// 12 = 107.
									int x = 126 + ((logic.markers[row][col] - 1) % 3) * 13;
									int y = 95 + ((logic.markers[row][col] - 1) / 3) * 12;
									graphics.setColor(255, 0, 0);
									graphics.fillRect(x, y, 12, 12);
									graphics.setColor(255, 255, 255);
									graphics.drawRect(x - 1, y - 1, 13, 13);
								}

							}

						}
						graphics.setColor(0x336699);
						graphics.fillRect(0, 40, 176, 28);
						graphics.setColor(0xffffff);
						graphics.fillRect(0, 66, 176, 2);
						// Only the text before the first '^' is shown, so the string must contain
						// '^'; otherwise indexOf returns -1 and substring throws.
						drawLabel(
								graphics, getText(52 + menuTitleIndex).substring(0,
										getText(52 + menuTitleIndex).indexOf("^")),
								88, 42, 17, 1, 0);
						if (GameLogic.unlockMode)
							drawLabel(graphics, (GameLogic.challengeIndex + 1) + "/" + GameLogic.challenges.length, 130, 75, 20, 1, 1);
						// One more than the sum of the level's two round counts; in unlock mode
						// text 117 shows when round equals the first count, and text 119 when
						// round equals the sum.
						int lastRow = (GameLogic.roundCounts[GameLogic.level][0] + GameLogic.roundCounts[GameLogic.level][1] + 1);

						if (GameLogic.round == GameLogic.roundCounts[GameLogic.level][0] && GameLogic.unlockMode) {

							drawLabel(graphics, getText(117), 88, 15, 17, 0, 0);
						} else if (GameLogic.round == lastRow - 1 && GameLogic.unlockMode) {

							drawLabel(graphics, getText(119), 88, 15, 17, 0, 0);
						}
					}

				}

				break;
			}

			case 0: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				// The progress bar fills one pixel per frame over a 136-pixel track. From frame 31
				// on, the menu images and the four fonts are loaded, each group once thanks to the
				// null checks.
				if (frameCounter < 136) {
					if (splashImage != null)
						graphics.drawImage(splashImage, 88, 104 - (splashImage.getHeight() >> 1), 17);
					graphics.setColor(0xffffff);
					graphics.drawRect(20, 188, 136, 8);
					graphics.setColor(0xff0000);
					graphics.fillRect(21, 189, frameCounter, 7);
				}
				if (frameCounter > 30) {
					if (backgroundImage == null) {
						backgroundImage = loadImage(14337);
						menuImage = loadImage(14338);
						logoImage = loadImage(14339);
						tileImage = loadImage(14340);
					}
					if (normalFont == null) {

						normalFont = loadSprites(11264);
						highlightedFont = loadSprites(11266);

						boxedFont = loadSprites(11265);
						smallFont = loadSprites(11268);
					}
				}
				frameCounter++;
				// After frame 136 the splash image is swapped for another and the language menu
				// (state 27) opens with footer set 1.
				if (frameCounter > 136) {
					splashImage = null;
					splashImage = loadImage(9221);
					state = 27;
					setMessageState(1);
					frameCounter = 0;
				}
				break;
			}
			case -7: {

				// States -7 and -6 each show the splash for 150 frames and then reload it; -7
				// leads to -6, and -6 leads to the loading state 0.
				graphics.drawImage(splashImage, 88, 104 - (splashImage.getHeight() >> 1), 17);
				if (frameCounter < 150)
					frameCounter++;
				else {
					frameCounter = 0;
					splashImage = null;
					System.gc();
					splashImage = loadImage(14336);
					state = -6;
				}
				break;
			}
			case -6: {

				graphics.drawImage(splashImage, 88, 104 - (splashImage.getHeight() >> 1), 17);
				if (frameCounter < 150)
					frameCounter++;
				else {
					frameCounter = 0;
					splashImage = null;
					System.gc();
					splashImage = loadImage(14336);
					state = 0;
				}
				break;
			}
			case 1: {
				graphics.setColor(0x00ffffff);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(splashImage, 88, 104, 17);
				break;
			}
			case 2: {
				if (splashImage != null)
					splashImage = null;
				if (backgroundImage == null)
					backgroundImage = loadImage(14337);
				graphics.drawImage(backgroundImage, 0, 0, 20);
				graphics.drawImage(menuImage, 0, 56, 20);
				graphics.drawImage(logoImage, 28, 2, 20);
				// The tile image is offset horizontally by logic.titleOffset.
				graphics.drawImage(tileImage, 139 + logic.titleOffset, 4, 20);
				break;
			}
			case 3: {
				if (menuImage != null) {
					menuImage = null;
					tileImage = null;
				}
				drawMainMenu(graphics);
				break;
			}
			case 23: {
				// Levels 0 and 4 use frames 31 and 32, level 2 uses 48 and 49, level 3 uses 42 and
				// 43, and level 1 also falls back to offset 0.
				int styleOffset = 0;
				if (GameLogic.level == 2)
					styleOffset = 17;
				else if (GameLogic.level == 0 || GameLogic.level == 4)
					styleOffset = 0;
				else if (GameLogic.level == 3)
					styleOffset = 11;
				graphics.setColor(SpriteTables.colorPalette[6]);
				graphics.fillRect(GameLogic.offsetX, 40 + GameLogic.offsetY, 176, 128);
				frameCounter++;
				// The first frame is shown only when frameCounter reaches a multiple of 10, and
				// the second frame on the other nine paints.
				if (frameCounter % 10 == 0) {
					frameCounter = 0;
					drawSprite(graphics, logic.sprites[8], 31 + styleOffset, GameLogic.offsetX + 88 - 25, GameLogic.offsetY + 104 - 50, 0);
				} else {
					drawSprite(graphics, logic.sprites[8], 31 + styleOffset + 1, GameLogic.offsetX + 88 - 25, GameLogic.offsetY + 104 - 50, 0);
				}
				drawSprite(graphics, logic.sprites[10], 30, 0, 0, 0);
				// The text depends on whether the unlocked level is no higher than the current
				// level and levelUnlocked is set.
				if (GameLogic.unlockedLevel <= GameLogic.level && GameLogic.levelUnlocked) {
					drawTextBox(graphics, getText(103) + " " + getText(9 + GameLogic.level), 156, 3, 104, 17, 0, 1);
				} else {
					drawTextBox(graphics, getText(9 + GameLogic.level) + getText(120),
							156, 3, 104, 17, 0, 1);

				}

				break;
			}
			case 24: {
				drawScoresMenu(graphics);
				break;
			}

			case 25: {
				drawHeader(graphics);
				drawTextBox(graphics, getText(108), 156, 3, 104, 17, 1, 1);
				break;
			}
			case 27: {
				drawLanguageMenu(graphics);
				break;
			}
			case 18: {
				drawHeader(graphics);
				drawLabel(graphics, getText(42), 88, 104, 17, 0, 1);
				break;
			}
			case 21: {
				drawHeader(graphics);
				drawLockedNotice(graphics, menuTitleIndex);
				break;
			}
			case 22: {
				drawPlayMenu(graphics);

				break;
			}
			}

		}
		if (state == 15) {
			// A 11 by 6 clip near the bottom-right corner shows only the lower part of arrowImage,
			// because the image is drawn 6 pixels above the clip.
			graphics.setClip(176 - arrowImage.getWidth() - 2, 208 - arrowImage.getHeight() + 4, 11, 6);
			graphics.drawImage(arrowImage, 176 - arrowImage.getWidth() - 2, 208 - arrowImage.getHeight() + 4 - 6, 20);
			graphics.setClip(0, 0, 176, 208);

		}

		drawLabel(graphics, footerLeftText, 2, 192, 20, 0, 1);

		// Right-aligned by assuming 10 pixels per character: a 4-character text starts at x = 136.
		drawLabel(graphics, footerRightText, 176 - (footerRightText.length() * 10), 192, 20, 0, 1);

	}

	private void drawHeader(Graphics graphics) {
		if (backgroundImage == null)
			backgroundImage = loadImage(14337);
		graphics.drawImage(backgroundImage, 0, 0, 20);
		graphics.drawImage(logoImage, 12, 2, 20);
	}

	/**
	 * Reads keys as well as drawing, so the menu responds once per paint. Up and down wrap over
	 * the five options 0 to 4; fire or the soft key loads the chosen string table, resets the
	 * selection and moves to state 1 with footer set 3.
	 */
	public void drawLanguageMenu(Graphics graphics) {
		drawHeader(graphics);
		drawMenuItems(graphics, 110, 114, 17, menuSelection);

		if (logic.isUpPressed()) {
			if (menuSelection > 0)
				menuSelection--;
			else
				menuSelection = 4;
			requestRepaint(45);
		} else if (logic.isDownPressed()) {
			if (menuSelection < 4)
				menuSelection++;
			else
				menuSelection = 0;
			requestRepaint(46);
		} else if (logic.isFirePressed() || logic.isSoftKeyPressed()) {
			logDebug("here i m pressing left soft key");
			switch (menuSelection) {
			case 0:
				loadStrings(3072);
				break;
			case 1:
				loadStrings(3074);
				break;
			case 2:
				loadStrings(3076);
				break;
			case 3:
				loadStrings(3075);
				break;
			case 4:
				loadStrings(3073);
				break;
			}
			menuSelection = 0;
			state = 1;
			setMessageState(3);
			requestRepaint(47);

		}
	}

	/**
	 * Draws the texts firstItem to lastItem as lines, highlighting the one whose offset from
	 * firstItem equals selectedIndex. States 4, 22, 8 and 24 start lower, at y 102; all others
	 * start at 72.
	 */
	private void drawMenuItems(Graphics graphics, int firstItem, int lastItem, int style, int selectedIndex) {
		int lineIndex = 0;
		int baseY;
		if (state == 4 || state == 22 || state == 8 || state == 24)
			baseY = 102;
		else
			baseY = 72;
		for (int item = firstItem; item <= lastItem; item++) {
			String label = getText(item);
			if (item == 33 || item == 36) {
				// Items 33 and 36 get the text picked by MenuCursor.mode appended.
				label = label + " " + getText(30 + MenuCursor.mode);
			}
			if (stringWidth(label) < 176) {
				drawLabel(graphics, label, 88, baseY + (lineIndex * lineSpacing), style, selectedIndex == item - firstItem ? 1 : 0, 1);
			} else {
				// too wide: break after the third word
				int i = label.indexOf(" ", label.indexOf(" ", label.indexOf(" ") + 1) + 1);
				// This needs at least three spaces in the label. For "Press the fire key now" the
				// first line is "Press the fire" and the second is " key now", which keeps the
				// leading space; the extra line moves the later items down.
				drawLabel(graphics, label.substring(0, i), 88, baseY + (lineIndex * lineSpacing), style, selectedIndex == item - firstItem ? 1 : 0, 1);
				lineIndex++;
				drawLabel(graphics, label.substring(i, label.length()), 88, baseY + (lineIndex * lineSpacing), style, selectedIndex == item - firstItem ? 1 : 0,
						1);
			}
			lineIndex++;
		}
	}

	private void drawMainMenu(Graphics graphics) {
		drawHeader(graphics);
		drawMenuItems(graphics, 1, 7, 17, menuSelection);
	}

	private void drawLevelMenu(Graphics graphics) {
		drawHeader(graphics);
		drawLabel(graphics, getText(8), 88, 82, 17, 1, 1);
		drawMenuItems(graphics, 9, 13, 17, menuSelection);
	}

	private void drawScoresMenu(Graphics graphics) {
		drawHeader(graphics);
		drawMenuItems(graphics, 106, 107, 17, menuSelection);
	}

	private void drawPlayMenu(Graphics graphics) {
		drawHeader(graphics);
		drawLabel(graphics, getText(99), 88, 92, 17, 1, 1);
		drawMenuItems(graphics, 100, 102, 17, menuSelection);
	}

	private void drawInstructions(Graphics graphics) {
		drawHeader(graphics);

		drawLabel(graphics, getText(2), 88, 67, 17, 1, 1);
		drawTextBox(graphics, getText(15), 156, 89 / lineSpacing, 67 + lineSpacing, 17, 0, 2);
	}

	private void drawScoreTable(Graphics graphics) {
		drawHeader(graphics);

		drawLabel(graphics, getText(4), 88, 67, 17, 1, 1);
		// The subtitle text follows the selected table: 106 for scores and 107 for times.
		drawLabel(graphics, getText(106 + menuSelection), 88, 82, 17, 1, 1);

		int clipX = 88;
		int clipY = 193;
		if (GameLogic.unlockedLevel > 4) {
			// Each clip selects one 9-pixel cell of iconImage. The first shows the left cell at x
			// 79; the second clips from x 97 while the image starts at 88, so it shows the image's
			// second cell.
			graphics.setClip(clipX - 9, clipY, 9, 9);
			graphics.drawImage(iconImage, clipX - 9, clipY, 20);
			graphics.setClip(0, 0, 176, 208);
			graphics.setClip(clipX + 9, clipY, 9, 9);
			graphics.drawImage(iconImage, clipX - 9 + 9, clipY, 20);
			graphics.setClip(0, 0, 176, 208);
		}

		if (menuSelection == 0) {
			for (int row = 0; row < 5; row++) {
				// Row y is 52 + 4 * lineSpacing + row * (lineSpacing + 2) - 22, using the spacing
				// set by the label above; with lineSpacing 12, row 0 sits at 78 and row 1 at 92.
				drawLabel(graphics, GameLogic.scoreNames[row], 34, 52 + (lineSpacing << 2) + row * (2 + lineSpacing) - 22, 20, 0, 1);
				drawLabel(graphics, String.valueOf(GameLogic.scoreValues[row]), 132,
						52 + (lineSpacing << 2) + row * (2 + lineSpacing) - 22, 20, 0, 1);
			}
		} else {
			for (int row = 0; row < 5; row++) {
				drawLabel(graphics, GameLogic.timeNames[row], 34, 52 + (lineSpacing << 2) + row * (2 + lineSpacing) - 22, 20, 0, 1);
				drawLabel(graphics, String.valueOf(GameLogic.timeValues[row]), 132,
						52 + (lineSpacing << 2) + row * (2 + lineSpacing) - 22, 20, 0, 1);
			}
		}
	}

	private void drawSettingsMenu(Graphics graphics) {
		drawHeader(graphics);
		drawLabel(graphics, getText(3), 88, 82, 17, 1, 1);
		drawMenuItems(graphics, 33, 34, 17, menuSelection);
	}

	private void drawCredits(Graphics graphics) {
		drawHeader(graphics);
		drawLabel(graphics, getText(6), 88, 67, 17, 1, 1);

		drawTextBox(graphics, getText(14), 156, 89 / lineSpacing, 67 + lineSpacing, 17, 0, 2);
	}

	private void drawAbout(Graphics graphics) {
		drawHeader(graphics);

		drawLabel(graphics, getText(5), 88, 67, 17, 1, 1);
		drawTextBox(graphics, getText(16), 166, 89 / lineSpacing, 67 + lineSpacing, 17, 0, 2);
	}

	private void drawPauseMenu(Graphics graphics) {
		// The tune is reset on every paint of the pause menu, not only when it is entered.
		if (logic.tune != null)
			logic.tune.reset();
		drawHeader(graphics);

		drawMenuItems(graphics, 35, 37, 17, menuSelection);
	}

	private void drawBlinkPrompt(Graphics graphics) {
		drawLabel(graphics, getText(38), 88, 104, 17, 0, 1);

		// Cycles blinkPhase through 0, 1, 2 and 3, one step per paint.
		if (blinkPhase <= 2)
			blinkPhase++;
		else
			blinkPhase = 0;
	}

	public void drawLockedNotice(Graphics graphics, int messageId) {

		drawTextBox(graphics, getText(109), 166, 89 / lineSpacing, 82 + lineSpacing, 17, 0, 2);
	}

	/**
	 * Only gameplay (15) and the route screen (17) are left for the pause menu (12), and the state
	 * to return to is saved in previousState. From any other state only the tune is reset. In both
	 * cases logic.paused is set.
	 */
	public void pauseGame() {
		logic.paused = true;
		if (state == 15 || state == 17) {
			previousState = state;
			if (logic.tune != null)
				logic.tune.reset();
			state = 12;
			setMessageState(1);
			menuSelection = 0;
		} else if (logic.tune != null)
			logic.tune.reset();
	}

	/**
	 * Clears the paused flag only; state and previousState are not touched.
	 */
	public void resumeGame() {
		logic.paused = false;
	}

	public void drawTextBox(Graphics graphics, String text, int maxWidth, int maxLines, int top, int style, int selected,
			int kind) {

		// Style 17 centres the lines on x 88; any other style starts them at x 10.
		if (style == 17) {
			drawWrappedTextLines(graphics, text, 88, maxWidth, maxLines, top, style, selected, kind);

		} else {

			drawWrappedTextLines(graphics, text, 10, maxWidth, maxLines, top, style, selected, kind);

		}
	}

	// '^' forces a line break, a leading '~' draws that line centered
	public void drawWrappedTextLines(Graphics graphics, String text, int x, int maxWidth, int maxLines, int top,
			int style, int selected, int kind) {
		glyphWidth = 0;
		fontAscent = getFontHeight();
		int lineCount = -1;
		char[] chars = text.toCharArray();
		int length = text.length();
		int[] lineStarts = new int[length * 7 / maxWidth + 50];
		int[] lineWidths = new int[lineStarts.length - 1];
		lineStarts[0] = -1;
		int wordWidth = 0;
		for (int index = 0; index < length; index++) {
			glyphWidth = charWidth(chars[index]);
			if (chars[index] != ' ' && chars[index] != '^')
				wordWidth += glyphWidth;
			// A word ends at a space, at '^', or at the last character. The 8 pixels reserve room
			// at the line end, and the separator's width is added only when the word stays on the
			// current line.
			if (index == length - 1 || chars[index] == ' ' || chars[index] == '^') {
				if (lineCount == -1 || lineWidths[lineCount] + wordWidth + 8 > maxWidth) {
					lineCount++;
				} else {
					lineWidths[lineCount] += glyphWidth;
				}
				lineWidths[lineCount] += wordWidth;
				lineStarts[lineCount + 1] = index == length - 1 ? index + 1 : index;
				wordWidth = 0;
				// A '^' closes the line, so the next word begins a new one at the index after the
				// '^'.
				if (chars[index] == '^') {
					chars[index] = ' ';
					lineCount++;
				}
			}
		}

		StringBuffer work = new StringBuffer(0);
		if (menuSelection < 0)
			menuSelection = 0;
		// menuSelection is clamped to the range 0 to lineCount - maxLines. With 10 lines
		// (lineCount 9) and maxLines 5, the largest offset is 4.
		if (lineCount >= maxLines) {
			if (menuSelection >= lineCount - maxLines)
				menuSelection = lineCount - maxLines;
		} else {
			menuSelection = 0;
		}
		fontStyle = 20;
		textX = x;
		for (int offset = menuSelection; offset <= menuSelection + maxLines; offset++) {
			if (style == -1) {
				selected = 1;
				fontStyle = 20;
			}
			if (style == 17)
				fontStyle = 17;
			if (style == 20) {
				fontStyle = 20;
			}
			if (offset < lineCount + 1 && offset > -1) {
				work.setLength(0);
				work.insert(0, text.substring(lineStarts[offset] + 1, lineStarts[offset + 1]));
				if (work.length() > 0) {
					// A leading '~' is removed, and that line is drawn unselected in the centred
					// style 17, unless style 17 or 20 overrides it just below.
					if (work.charAt(0) == '~') {
						work = work.deleteCharAt(0);
						selected = 0;
						fontStyle = 17;
					}
					if (style == 17)
						fontStyle = 17;
					if (style == 20)
						fontStyle = 20;
					// On the about screen (state 10) the first '#' in a line is replaced by the
					// MIDlet-Version property.
					if (state == 10) {
						int hash = work.toString().indexOf('#');
						if (hash > -1) {
							work = work.deleteCharAt(hash);
							work.append(midlet.getAppProperty("MIDlet-Version"));
						}
					}
				}
				drawLabel(graphics, work.toString(), textX, top + (offset - menuSelection) * lineStep + 10, fontStyle,
						selected, kind);
			}
		}
		// Downward and upward triangles at y 198 mark that more lines are available below or above
		// the current offset.
		if (lineCount > maxLines) {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0xffffff);
			if (menuSelection < lineCount - maxLines) {
				int arrowX = 92;
				int arrowY = 198;
				graphics.drawLine(arrowX, arrowY, arrowX + 9, arrowY);
				graphics.drawLine(arrowX + 1, arrowY + 1, arrowX + 1 + 7, arrowY + 1);
				graphics.drawLine(arrowX + 2, arrowY + 2, arrowX + 2 + 5, arrowY + 2);
				graphics.drawLine(arrowX + 3, arrowY + 3, arrowX + 3 + 3, arrowY + 3);
				graphics.drawLine(arrowX + 4, arrowY + 4, arrowX + 4 + 1, arrowY + 4);
			}
			if (menuSelection > 0) {
				int arrowX = 84;
				int arrowY = 198;
				graphics.drawLine(arrowX, arrowY + 4, arrowX + 9, arrowY + 4);
				graphics.drawLine(arrowX + 1, arrowY + 3, arrowX + 1 + 7, arrowY + 3);
				graphics.drawLine(arrowX + 2, arrowY + 2, arrowX + 2 + 5, arrowY + 2);
				graphics.drawLine(arrowX + 3, arrowY + 1, arrowX + 3 + 3, arrowY + 1);
				graphics.drawLine(arrowX + 4, arrowY, arrowX + 4 + 1, arrowY);
			}
		}
	}

	/**
	 * kind 1 picks the normal or highlighted font by selected, kind 2 sets the boxed font only
	 * when selected is 0, and kind 0 sets the small font. Text 176 pixels or wider is split in two
	 * at the first space after the middle; for kind 0 wider than 292 pixels it is split at the
	 * following space instead.
	 */
	public final void drawLabel(Graphics graphics, String text, int x, int y, int style, int selected, int kind) {
		if (kind == 1) {
			if (selected == 0)
				setFont(normalFont);
			else
				setFont(highlightedFont);
		} else if (kind == 2) {
			if (selected == 0)
				setFont(boxedFont);
		} else if (kind == 0) {
			setFont(smallFont);
		}
		lineSpacing = getFontHeight();

		if (stringWidth(text) < 176)
			drawString(graphics, text, x, y, style);
		else {
			text.trim();
			int i = text.indexOf(" ", (text.length()) / 2 + 1);

			if (kind == 0 && stringWidth(text) > 292) {
				i = text.indexOf(" ", i + 1);
			}
			drawString(graphics, text.substring(0, i), x, y, style);
			drawString(graphics, text.substring(i, text.length()), x, y + lineSpacing, style);
		}
	}

	/**
	 * Each id sets the left and right footer texts. Ids outside 0 to 8 set neither text, so after
	 * the first call they leave both footers empty; the id is stored in every case.
	 */
	public void setMessageState(int messageId) {
		if (messageState > -1)
			clearMessage();

		if (messageId == 0) {
			footerRightText = "";
			footerLeftText = "";
		} else if (messageId == 1) {
			footerRightText = "";
			footerLeftText = getText(17);
		} else if (messageId == 2) {
			footerRightText = getText(18);
			footerLeftText = getText(17);
		} else if (messageId == 3) {
			footerLeftText = getText(19);
			footerRightText = getText(20);

		} else if (messageId == 4) {
			footerRightText = "";
			footerLeftText = getText(22);
		} else if (messageId == 7) {
			footerRightText = getText(18);
			footerLeftText = getText(22);
		} else if (messageId == 5) {
			footerRightText = "";
			footerLeftText = getText(24);
		} else if (messageId == 6) {
			footerRightText = getText(18);
			footerLeftText = "";
		} else if (messageId == 8) {
			footerRightText = getText(25);
			footerLeftText = "";
		}
		messageState = messageId;
	}

	public void clearMessage() {
		footerRightText = "";
		footerLeftText = "";
	}

	public void requestRepaint(int unused) {
		repaintScreen();
	}

	public void logDebug(String text) {
		System.out.println(text);
	}

	/**
	 * Only the tile image id and the tile size are kept, the size cut to a byte (-128..127); this
	 * must run before createScene, which loads tileImageId.
	 */
	public void setTileParams(int unused0, int unused1, int tileImageId, int tileWidth, int tileHeight, int unused2,
			int unused3) {
		// Only the tile image id and the cell size are stored here; createScene reads them later.
		this.tileImageId = tileImageId;
		this.tileWidth = (byte) tileWidth;
		this.tileHeight = (byte) tileHeight;
	}

	public void createScene(int columns, int rows) {
		// The viewport is always 176 by 128; columns and rows go only to init.
		scene = Scene.create(176, 128);
		// The tile image is loaded at this point from the id stored by setTileParams.
		scene.init(columns, rows, loadImage(tileImageId), tileWidth, tileHeight);
	}

	public void setSceneTile(int column, int row, int tile) {
		// Requires createScene to have run; otherwise scene is still null.
		scene.setTile(column, row, tile);
	}

}
