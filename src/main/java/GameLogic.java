/*
 * Runs one frame of game rules per call to run(), switching on the screen's state to read the key
 * the canvas stored and to move between menus, intros, play, game over and name entry. A key test
 * made through take() clears the stored key when it matches, so later tests in the same frame see
 * no key, and run() clears any key left after the switch. A level is a list of stages, one per
 * round: startLevel resets the round counter, startRound loads the round's map into the scene and
 * draws random keys into markers, playRound checks typed digits against them, and nextRound moves
 * on or ends the game. Level, score and both high score tables are static, so they outlast this
 * object.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's rules and input: the menus, the rounds and levels, and the high score tables.
public class GameLogic implements SpriteTables {
	public static int level;
	public static int stage;
	public static int round;
	public static int challengeIndex;
	public static int[] challenges;
	// Rounds of each level before the halfway prompt and after it, then the last round.
	public static int[][] roundCounts = {{4, 3}, {5, 5}, {4, 4}, {4, 3}, {5, 5}};
	public static int cameraX;
	public static int cameraY;
	public static int offsetX;
	public static int offsetY;
	public static int lives;
	public static int score;
	// Frames played in state 15; a frame lasts 100 ms.
	public static int time;
	/**
	 * Row the score takes in the score table once a career finishes level 4, or -1 when it makes
	 * none.
	 */
	public static int scoreRank = -1;
	/**
	 * Highest level that Continue and Select level may start; only a career finishing a level
	 * beyond it raises it.
	 */
	public static int unlockedLevel;
	/**
	 * True when the level just reached was above unlockedLevel.
	 */
	public static boolean levelUnlocked;
	/**
	 * Set when a level starts; state 17 takes no Continue while it is true.
	 */
	public static boolean introActive;
	/**
	 * True for a single-level game, where finishing the level ends the game; unlockMode is true
	 * for a career, which goes on to the next level.
	 */
	public static boolean promptMode;
	public static boolean unlockMode;
	public static int selectedChar;
	public static int cursorIndex;
	public static StringBuffer nameBuffer = new StringBuffer("-------");
	public static String[] scoreNames = {"-------", "-------", "-------", "-------", "-------"};
	/**
	 * Kept highest first; insertRow shifts lower rows down to make room.
	 */
	public static int[] scoreValues = {500, 400, 300, 200, 100};
	public static String[] timeNames = {"-------", "-------", "-------", "-------", "-------"};
	/**
	 * Seconds, kept lowest first.
	 */
	public static int[] timeValues = {600, 700, 800, 900, 999};
	/**
	 * Indexed by main menu item: item 0 opens the play menu (22), item 6 the exit dialog (11),
	 * each with its footer from MENU_FOOTERS.
	 */
	private static final int[] MENU_STATES = {22, 5, 8, 24, 10, 9, 11};
	private static final int[] MENU_FOOTERS = {2, 6, 2, 2, 6, 6, 3};
	/**
	 * One frame array per slot; the constructor fills slot 10.
	 */
	public Sprite[][] sprites = new Sprite[11][];
	// The last row holds the round's keys from column 1.
	public int[][] markers = new int[1][8];
	public boolean paused;
	public int titleOffset;
	public Sound tune;
	private GameScreen screen;
	private Random random = new Random();
	// Keys typed so far in this round.
	private int keyIndex;
	/**
	 * Tile width from the round's map; each right key moves the camera by this much.
	 */
	private int tileSize;
	/**
	 * Rows this game made in the two tables, -1 for none; enterName writes the typed name into
	 * them.
	 */
	private int scoreRow = -1;
	private int timeRow = -1;

	/**
	 * Loads the two band images and the slot 10 animation, and sets frame id 30 to frame 0.
	 */
	public GameLogic(GameScreen screen) {
		this.screen = screen;
		GameScreen.panelImage = screen.loadImage(9216);
		GameScreen.overlayImage = screen.loadImage(9217);
		loadAnimation(2054, 10);
		screen.setFrame(30, 0);
	}

	public void loadAnimation(int id, int slot) {
		sprites[slot] = screen.loadSprites(id);
	}

	/**
	 * Passes the result through, and on a match clears lastKey so no later test this frame sees
	 * the same key.
	 */
	private boolean take(boolean pressed) {
		if (pressed)
			screen.lastKey = 0;
		return pressed;
	}

	/**
	 * Returns 0 when no key is waiting, so the canvas is never asked to map key code 0.
	 */
	private int gameAction() {
		return screen.lastKey == 0 ? 0 : screen.getGameAction(screen.lastKey);
	}

	public boolean isUpPressed() {
		return take(gameAction() == Canvas.UP);
	}

	public boolean isDownPressed() {
		return take(gameAction() == Canvas.DOWN);
	}

	private boolean isLeftPressed() {
		return take(gameAction() == Canvas.LEFT);
	}

	private boolean isRightPressed() {
		return take(gameAction() == Canvas.RIGHT);
	}

	public boolean isFirePressed() {
		return take(gameAction() == Canvas.FIRE);
	}

	// The left soft key.
	public boolean isSoftKeyPressed() {
		return take(screen.lastKey == -6);
	}

	// The right soft key.
	private boolean isBackPressed() {
		return take(screen.lastKey == -7);
	}

	/**
	 * Short-circuit: the soft key is tested only when fire did not match.
	 */
	private boolean isSelectPressed() {
		return isFirePressed() || isSoftKeyPressed();
	}

	/**
	 * Sets the state, puts the selection back on the first item and sets the footer.
	 */
	private void open(int state, int footer) {
		screen.state = (byte) state;
		screen.menuSelection = 0;
		screen.setMessageState(footer);
	}

	// Up and down move through count items and wrap.
	private void moveSelection(int count) {
		// With 7 items, up from 0 gives (0 + 6) % 7 = 6 and down from 6 gives 7 % 7 = 0; adding
		// count - 1 keeps the remainder from going negative.
		if (isUpPressed())
			screen.menuSelection = (screen.menuSelection + count - 1) % count;
		else if (isDownPressed())
			screen.menuSelection = (screen.menuSelection + 1) % count;
	}

	/**
	 * Mode 1 means a tune exists: off stops its player and drops it, on makes a new Sound, which
	 * starts playing as it is made.
	 */
	private void toggleSound() {
		if (MenuCursor.mode == 1) {
			MenuCursor.mode = 0;
			tune.reset();
			tune = null;
		} else {
			MenuCursor.mode = 1;
			tune = new Sound();
		}
	}

	/**
	 * Flips and halves the shake each frame: 8 goes -4, 2, -1, 0 and 6 goes -3, 1, 0, so a shake
	 * set by a wrong key dies out within four frames.
	 */
	public void run() {
		offsetX = -offsetX / 2;
		offsetY = -offsetY / 2;
		switch (screen.state) {
		// Sound prompt: select toggles the sound, back leaves it; either way the title starts. Any
		// other key, or none, stays here.
		case 1:
			if (isSelectPressed()) {
				toggleSound();
			} else if (!isBackPressed()) {
				break;
			}
			// The title starts 37 pixels out and case 2 takes 4 a frame: 37, 33 … 5, 1, 0, ten
			// frames.
			titleOffset = 176 - 139;
			open(2, 0);
			break;
		case 2:
			if (titleOffset > 0)
				titleOffset = Math.max(0, titleOffset - 4);
			// Any key goes on to the main menu, even while the title still moves.
			if (take(screen.lastKey != 0))
				open(3, 1);
			break;
		case 3:
			moveSelection(7);
			if (isSelectPressed()) {
				int item = screen.menuSelection;
				open(MENU_STATES[item], MENU_FOOTERS[item]);
			}
			break;
		case 22:
			// New career from level 0, Continue at unlockedLevel capped at 4, or the level list.
			moveSelection(3);
			if (isSelectPressed()) {
				if (screen.menuSelection == 0)
					startGame(0, true);
				else if (screen.menuSelection == 1)
					startGame(Math.min(unlockedLevel, 4), true);
				else
					open(4, 2);
			} else if (isBackPressed()) {
				open(3, 1);
			}
			break;
		case 4:
			// Levels up to unlockedLevel start as single-level games; a higher one shows the
			// locked notice.
			moveSelection(5);
			if (isSelectPressed()) {
				if (screen.menuSelection <= unlockedLevel)
					startGame(screen.menuSelection, false);
				else
					open(21, 6);
			} else if (isBackPressed()) {
				open(22, 2);
			}
			break;
		case 21:
			if (isBackPressed())
				open(4, 2);
			break;
		case 5:
		// Text screens: up and down change menuSelection by one, without wrapping.
		case 9:
		case 10:
			if (isUpPressed())
				screen.menuSelection--;
			else if (isDownPressed())
				screen.menuSelection++;
			else if (isBackPressed())
				open(3, 1);
			break;
		case 24:
			// Two items, one per table; the chosen index stays in menuSelection for state 7 to
			// use.
			moveSelection(2);
			if (isSelectPressed()) {
				// Not open(), which would put menuSelection back to 0 and lose the chosen table.
				screen.state = 7;
				screen.setMessageState(6);
			} else if (isBackPressed()) {
				open(3, 1);
			}
			break;
		case 7:
			if (isBackPressed())
				open(24, 2);
			break;
		// Reached after a name is entered.
		case 14:
			if (isBackPressed())
				open(3, 1);
			break;
		case 8:
			// Item 0 toggles the sound, item 1 goes back.
			moveSelection(2);
			if (isSelectPressed()) {
				if (screen.menuSelection == 0)
					toggleSound();
				else
					open(3, 1);
			} else if (isBackPressed()) {
				open(3, 1);
			}
			break;
		case 11:
			// destroyApp sets running to false so the game loop ends, then the MIDlet reports
			// itself destroyed.
			if (isSelectPressed()) {
				((GameMIDlet) screen.midlet).destroyApp(true);
				screen.midlet.notifyDestroyed();
			} else if (isBackPressed()) {
				open(3, 1);
			}
			break;
		case 12:
			// Item 0 returns to previousState with footer 8 for play or 4 otherwise, item 1
			// toggles the sound, item 2 leaves the game for the main menu.
			moveSelection(3);
			if (isSelectPressed()) {
				if (screen.menuSelection == 0) {
					screen.state = screen.previousState;
					screen.setMessageState(screen.previousState == 15 ? 8 : 4);
					screen.menuSelection = 0;
					paused = false;
				} else if (screen.menuSelection == 1) {
					toggleSound();
				} else {
					paused = false;
					open(3, 1);
				}
			}
			break;
		case 13:
		// Any key goes to the round intro with its frame counter restarted.
		case 23:
			if (take(screen.lastKey != 0)) {
				screen.frameCounter = 0;
				screen.state = 17;
				screen.setMessageState(0);
			}
			break;
		case 17:
			// The round intro takes Continue once its footer shows.
			if (!introActive && screen.stepIndex >= screen.routeSteps.length - 2 && screen.frameCounter >= 4
					&& isSelectPressed()) {
				// Footer 8 is the one the pause dialog restores when it returns to play.
				screen.state = 15;
				screen.setMessageState(8);
			}
			break;
		case 15:
			playRound();
			break;
		case 18:
			// Yes replays the current level from its first round with 3 lives and score and time
			// reset; no ends the game, which may lead to name entry.
			if (isSelectPressed()) {
				lives = 3;
				score = 0;
				time = 0;
				startLevel();
			} else if (isBackPressed()) {
				endGame();
			}
			break;
		case 25:
			if (isSelectPressed())
				open(3, 1);
			break;
		case 16:
			enterName();
			break;
		}
		// The language menu reads its keys while it is painted.
		if (screen.state != 27)
			screen.lastKey = 0;
		// The tune is held while the game is paused or the pause dialog shows.
		if (tune != null && !paused && screen.state != 12)
			tune.play();
	}

	/**
	 * A career goes on through the levels after this one; a single-level game ends when its level
	 * does.
	 */
	private void startGame(int startLevel, boolean career) {
		unlockMode = career;
		promptMode = !career;
		level = startLevel;
		lives = 3;
		score = 0;
		time = 0;
		startLevel();
	}

	/**
	 * challenges is the level's list of stages, one per round; the intro's step index restarts at
	 * 0.
	 */
	private void startLevel() {
		round = 0;
		challengeIndex = 0;
		challenges = roundStages[level];
		introActive = true;
		screen.stepIndex = 0;
		startRound();
	}

	// Builds the round's scene from its map and draws its keys.
	private void startRound() {
		// The round's stage also becomes the screen's title index.
		stage = challenges[round];
		GameScreen.menuTitleIndex = stage;
		// Map: tile image, tile size, columns, rows, then the cells row by row.
		int[] map = screen.loadShorts(roundMaps[level][round][0]);
		tileSize = map[1];
		screen.setTileParams(0, 0, map[0], tileSize, tileSize, 0, 0);
		screen.createScene(map[2], map[3]);
		// Cells are filled row by row: with 10 columns, cell 4 + 23 goes to column 3, row 2.
		for (int i = 4; i < map.length; i++)
			screen.setSceneTile((i - 4) % map[2], (i - 4) / map[2], map[i]);
		cameraX = 0;
		cameraY = 0;
		keyIndex = 0;
		int[] keys = markers[markers.length - 1];
		// Level L gets 3 + L keys, each 1..9 and free to repeat; the rest of the row is 0. Level 4
		// fills columns 1..7, the whole row of 8.
		for (int col = 1; col < keys.length; col++)
			keys[col] = col <= 3 + level ? 1 + random.nextInt(9) : 0;
		screen.frameCounter = 0;
		screen.state = 17;
		screen.setMessageState(0);
	}

	private void playRound() {
		time++;
		if (isBackPressed()) {
			screen.pauseGame();
			return;
		}
		// KEY_NUM0 is the '0' key, so '5' gives 5; game keys have negative codes and fall outside
		// 1..9. lastKey is read directly here and cleared by run() after the switch.
		int key = screen.lastKey - Canvas.KEY_NUM0;
		if (key >= 1 && key <= 9) {
			int[] keys = markers[markers.length - 1];
			// The keys start at column 1, so with keyIndex keys matched the next one expected is
			// column keyIndex + 1.
			if (key == keys[keyIndex + 1]) {
				// 10 points per level number counted from 1: 10 a key at level 0, 50 at level 4.
				score += 10 * (level + 1);
				keyIndex++;
				cameraX += tileSize;
				// Level 0 takes 3 keys, so its third right key ends the round.
				if (keyIndex == 3 + level)
					nextRound();
			} else {
				// A wrong key costs a life, shakes the keypad and starts the same keys over from
				// the first; out of lives, play gives way to state 17 with its counter restarted.
				lives--;
				offsetX = 8;
				offsetY = 6;
				keyIndex = 0;
				cameraX = 0;
				if (lives <= 0) {
					screen.frameCounter = 0;
					screen.state = 17;
				}
			}
		}
		// Repaints on a digit and while the shake is still dying out.
		if (key >= 1 && key <= 9 || offsetX != 0 || offsetY != 0)
			screen.repaintScreen();
	}

	private void nextRound() {
		// Past the last round a single-level game ends; a career moves to the next level, raising
		// unlockedLevel when it is new, and after level 4 (level 5 here) records the score's rank
		// and starts no level.
		round++;
		challengeIndex = round;
		if (round < challenges.length) {
			startRound();
		} else if (promptMode) {
			endGame();
		} else {
			level++;
			levelUnlocked = level > unlockedLevel;
			if (levelUnlocked)
				unlockedLevel = level;
			if (level <= 4) {
				startLevel();
			} else {
				scoreRank = rank(score, scoreValues, true);
				screen.frameCounter = 0;
				screen.state = 17;
			}
		}
	}

	// Name entry when the score made the table, else the main menu.
	private void endGame() {
		// checkHighScore already inserts the rows, so they exist before the name is typed into
		// them.
		if (checkHighScore() == 1) {
			// Entry starts at the first of seven dashes with no letter chosen.
			selectedChar = -1;
			cursorIndex = 0;
			nameBuffer = new StringBuffer("-------");
			screen.setMessageState(5);
			screen.state = 16;
		} else {
			open(3, 1);
		}
	}

	private void enterName() {
		// Flips the value-4 bit of hideFlags on every fourth frame: frames 4, 8, 12 and so on.
		if ((++screen.frameCounter & 3) == 0)
			screen.hideFlags ^= 4;
		if (isUpPressed()) {
			// Up steps A to Z, then '-', then A again; down goes the other way, '-' to Z.
			setLetter(selectedChar == 25 ? -1 : selectedChar + 1);
		} else if (isDownPressed()) {
			setLetter(selectedChar == -1 ? 25 : selectedChar - 1);
		} else if (isLeftPressed()) {
			// The cursor stays within the seven positions 0..6.
			moveCursor(Math.max(0, cursorIndex - 1));
		} else if (isRightPressed()) {
			moveCursor(Math.min(6, cursorIndex + 1));
		} else if (isSelectPressed()) {
			// When both score and time made rows, both get the name.
			if (scoreRow >= 0)
				scoreNames[scoreRow] = nameBuffer.toString();
			if (timeRow >= 0)
				timeNames[timeRow] = nameBuffer.toString();
			open(14, 6);
		}
	}

	// selectedChar 0..25 is A..Z, -1 is '-'.
	private void setLetter(int index) {
		selectedChar = index;
		// Writes at the cursor: index 2 gives 'C'.
		nameBuffer.setCharAt(cursorIndex, index < 0 ? '-' : (char) ('A' + index));
	}

	/**
	 * Reads the letter already there so up and down go on from it: 'C' gives 2, '-' gives -1.
	 */
	private void moveCursor(int index) {
		cursorIndex = index;
		char letter = nameBuffer.charAt(index);
		selectedChar = letter == '-' ? -1 : letter - 'A';
	}

	// The row value would take in the table, -1 when it makes none.
	private static int rank(int value, int[] values, boolean highFirst) {
		// A tie does not beat a row: 300 in {500, 400, 300, 200, 100}, highest first, ranks at row
		// 3.
		for (int row = 0; row < values.length; row++) {
			if (highFirst ? value > values[row] : value < values[row])
				return row;
		}
		return -1;
	}

	/**
	 * Shifts the rows from the rank down by one, dropping the last, and puts the value in with a
	 * dashed name; with no rank nothing moves. 450 into {500, 400, 300, 200, 100} gives row 1 and
	 * {500, 450, 400, 300, 200}.
	 */
	private static int insertRow(String[] names, int[] values, int value, boolean highFirst) {
		int row = rank(value, values, highFirst);
		for (int i = values.length - 1; i > row && row >= 0; i--) {
			names[i] = names[i - 1];
			values[i] = values[i - 1];
		}
		if (row >= 0) {
			names[row] = "-------";
			values[row] = value;
		}
		return row;
	}

	// Makes the rows this game earned: its score, and its time in seconds for a finished career.
	public int checkHighScore() {
		scoreRow = insertRow(scoreNames, scoreValues, score, true);
		// level is above 4 only once a career has finished level 4; time counts frames, so 6500
		// enters as 650.
		timeRow = level > 4 ? insertRow(timeNames, timeValues, time / 10, false) : -1;
		return scoreRow >= 0 || timeRow >= 0 ? 1 : 0;
	}

	// The keypad over the field, the keys typed so far filled.
	public void drawWorld(Graphics graphics) {
		// Cells are 13 wide and 12 high from (126, 95): key 5 is column 1, row 1, at x 139, y 107
		// before the shake.
		int[] keys = markers[markers.length - 1];
		for (int key = 1; key <= 9; key++) {
			int x = 126 + ((key - 1) % 3) * 13 + offsetX;
			int y = 95 + ((key - 1) / 3) * 12 + offsetY;
			graphics.setColor(0xffffff);
			graphics.drawRect(x - 1, y - 1, 13, 13);
			// A key fills its cell when it matches any of the first keyIndex columns.
			for (int i = 1; i <= keyIndex; i++) {
				if (keys[i] == key) {
					graphics.setColor(colorPalette[0]);
					graphics.fillRect(x, y, 12, 12);
				}
			}
		}
	}

	// The bands above and below the field.
	public void drawBackground(Graphics graphics) {
		graphics.drawImage(GameScreen.panelImage, 0, 0, 20);
		graphics.drawImage(GameScreen.overlayImage, 0, 168, 20);
	}

	// Score, lives and the time in seconds, in the top band.
	public void drawHud(Graphics graphics) {
		// 20 is TOP | LEFT and 17 TOP | HCENTER; time / 10 turns frames into seconds.
		screen.drawLabel(graphics, String.valueOf(score), 4, 4, 20, 0, 0);
		screen.drawLabel(graphics, String.valueOf(lives), 88, 4, 17, 0, 0);
		screen.drawLabel(graphics, String.valueOf(time / 10), 140, 4, 20, 0, 0);
	}
}
