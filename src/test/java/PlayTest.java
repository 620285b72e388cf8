/*
 * Plays games on the emulator by reading each round's keys from the logic's markers and typing
 * them as digit keys, in name order, each step starting from the main menu through play(). Steps
 * set static fields such as unlockedLevel and round directly to reach their case quickly.
 * enterRound waits out any intro screen and the round intro, then presses fire to start play;
 * introDone copies the condition GameLogic checks before it takes Continue in state 17, with 19 as
 * the step threshold.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Games: rounds, lives, levels, pause, game over, name entry and the high score tables.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	// From a level or round intro to the round itself.
	private static void enterRound(final GameScreen screen) throws Exception {
		// A level start shows state 13 or 23 first, which needs a key; a later round goes straight
		// to the round intro.
		Emulator.waitUntil(() -> screen.state == 13 || screen.state == 23 || introDone(screen), 20000);
		if (!introDone(screen)) {
			Emulator.key(Emulator.FIRE);
			Emulator.waitUntil(() -> introDone(screen), 20000);
		}
		Emulator.key(Emulator.FIRE);
		assertEquals(15, screen.state);
	}

	private static boolean introDone(GameScreen screen) {
		return screen.state == 17 && !GameLogic.introActive && screen.stepIndex >= 19 && screen.frameCounter >= 4;
	}

	private static void typeKeys(GameScreen screen) throws Exception {
		// A copy, since typing the last key starts the next round and rewrites the row.
		int[] keys = screen.logic.markers[0].clone();
		for (int i = 1; i <= 3 + GameLogic.level; i++)
			Emulator.key('0' + keys[i]);
	}

	private static int wrongKey(GameScreen screen, int index) {
		// One above the right digit, 9 wrapping to 1: a 4 gives '5', a 9 gives '1', so it never
		// matches.
		return '0' + screen.logic.markers[0][index] % 9 + 1;
	}

	// Play, then New game (item 0), Continue (1) or Select level (2).
	private static GameScreen play(int item) throws Exception {
		GameScreen screen = Emulator.menu();
		// Fire opens the play menu; the second fire picks item.
		Emulator.key(Emulator.FIRE);
		for (int i = 0; i < item; i++)
			Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		return screen;
	}

	@Test
	public void step1CareerPlaysALevelThroughItsLastRoundIntoTheNextLevelsUnlock() throws Exception {
		GameLogic.unlockedLevel = 0;
		GameScreen screen = play(0);
		assertTrue(GameLogic.unlockMode);
		// Level 0 takes eight rounds of three keys at 10 points: 8 × 3 × 10 = 240, the score
		// checked at the end.
		for (int round = 0; round < 8; round++) {
			enterRound(screen);
			assertEquals(round, GameLogic.challengeIndex);
			assertEquals(SpriteTables.roundStages[0][round], GameScreen.menuTitleIndex);
			if (round == 0) {
				Emulator.key('0' + screen.logic.markers[0][1]);
				assertEquals(10, GameLogic.score);
				// One right key moves the camera one tile, 16 pixels on this map.
				assertEquals(16, GameLogic.cameraX);
				Emulator.keys('0' + screen.logic.markers[0][2], '0' + screen.logic.markers[0][3]);
			} else {
				typeKeys(screen);
			}
		}
		// The career goes on to level 1 through state 23.
		Emulator.waitForState(screen, 23);
		assertEquals(1, GameLogic.level);
		assertEquals(1, GameLogic.unlockedLevel);
		assertTrue(GameLogic.levelUnlocked);
		assertEquals(240, GameLogic.score);
	}

	@Test
	public void step2WrongKeyCostsALifeAndRestartsTheRoundTheLastEndsTheGameAndYesReplays() throws Exception {
		GameScreen screen = play(0);
		enterRound(screen);
		// Right then wrong: the 10 points stay, a life goes and the keys start over.
		Emulator.keys('0' + screen.logic.markers[0][1], wrongKey(screen, 2));
		assertEquals(2, GameLogic.lives);
		assertEquals(10, GameLogic.score);
		assertEquals(0, GameLogic.cameraX);
		Emulator.key('0' + screen.logic.markers[0][1]);
		assertEquals(20, GameLogic.score);
		// The third wrong key leaves no lives and play ends in state 18.
		Emulator.keys(wrongKey(screen, 2), wrongKey(screen, 1));
		Emulator.waitForState(screen, 18);
		assertEquals(screen.getText(19), screen.footerLeftText);
		assertEquals(screen.getText(20), screen.footerRightText);
		// Yes replays level 0 with 3 lives and no score.
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(17, screen.state);
		assertEquals(3, GameLogic.lives);
		assertEquals(0, GameLogic.score);
		assertEquals(0, GameLogic.level);
	}

	@Test
	public void step3GameOverNoWithoutAHighScoreGoesToTheMenu() throws Exception {
		GameScreen screen = play(0);
		enterRound(screen);
		// Three wrong first keys end the game at 0 points, which ranks in no row, so no goes to
		// the menu.
		Emulator.keys(wrongKey(screen, 1), wrongKey(screen, 1), wrongKey(screen, 1));
		Emulator.waitForState(screen, 18);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(3, screen.state);
	}

	@Test
	public void step4PauseKeyAndInterruptOpenTheDialogAndContinueReturns() throws Exception {
		final GameScreen screen = play(0);
		enterRound(screen);
		// Right soft in play opens the pause dialog.
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(12, screen.state);
		assertTrue(screen.logic.paused);
		// Sound on from the dialog: the tune is held while it shows and plays again after Continue.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE, Emulator.UP);
		assertEquals(1, MenuCursor.mode);
		final Sound tune = screen.logic.tune;
		Emulator.waitUntil(() -> tune.player.getState() != Player.STARTED, 5000);
		Emulator.key(Emulator.FIRE);
		assertEquals(15, screen.state);
		assertFalse(screen.logic.paused);
		assertEquals(screen.getText(25), screen.footerRightText);
		Emulator.waitUntil(() -> tune.player.getState() == Player.STARTED, 5000);
		// A platform pause must bring up the same dialog and hold the tune too.
		MIDletBridge.getMIDletAccess().pauseApp();
		Emulator.waitForState(screen, 12);
		Emulator.waitUntil(() -> tune.player.getState() != Player.STARTED, 5000);
		Emulator.key(Emulator.FIRE);
		assertEquals(15, screen.state);
		Emulator.waitUntil(() -> tune.player.getState() == Player.STARTED, 5000);
	}

	@Test
	public void step5SingleLevelPlaysToItsEndAndTheNameEnteredShowsInTheTable() throws Exception {
		GameLogic.unlockedLevel = 0;
		// Item 2 opens the level list; fire then starts level 0 alone.
		GameScreen screen = play(2);
		assertEquals(4, screen.state);
		Emulator.key(Emulator.FIRE);
		assertTrue(GameLogic.promptMode);
		for (int round = 0; round < 8; round++) {
			enterRound(screen);
			typeKeys(screen);
		}
		Emulator.waitForState(screen, 16);
		// Up gives A, right, up up gives B, right, down from '-' gives Z: "ABZ----".
		Emulator.keys(Emulator.UP, Emulator.RIGHT, Emulator.UP, Emulator.UP, Emulator.RIGHT, Emulator.DOWN, Emulator.FIRE);
		assertEquals(14, screen.state);
		// 240 ranks below 300 and above 200, row 3; 100 drops off the end.
		assertArrayEquals(new int[] {500, 400, 300, 240, 200}, GameLogic.scoreValues);
		assertEquals("ABZ----", GameLogic.scoreNames[3]);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(3, screen.state);
	}

	@Test
	public void step6FinishingTheLastLevelEntersScoreAndTimeRows() throws Exception {
		GameLogic.unlockedLevel = 4;
		GameScreen screen = play(1);
		enterRound(screen);
		assertEquals(4, GameLogic.level);
		// The last round of level 4, so one round finishes the career.
		GameLogic.round = SpriteTables.roundStages[4].length - 1;
		typeKeys(screen);
		Emulator.waitForState(screen, 16);
		// 7 keys at 50 make 350, which beats 300 for row 2.
		assertEquals(2, GameLogic.scoreRank);
		assertEquals(5, GameLogic.unlockedLevel);
		// Up gives A; fire writes the name into both rows.
		Emulator.keys(Emulator.UP, Emulator.FIRE);
		assertEquals(14, screen.state);
		assertEquals("A------", GameLogic.scoreNames[2]);
		assertEquals(350, GameLogic.scoreValues[2]);
		assertEquals("A------", GameLogic.timeNames[0]);
		assertTrue(GameLogic.timeValues[0] < 600);
	}

	@Test
	public void step7FinishingALevelThatWasAlreadyOpenUnlocksNothing() throws Exception {
		GameLogic.unlockedLevel = 3;
		GameScreen screen = play(0);
		enterRound(screen);
		// Finishing level 0 with level 3 open reaches level 1, which is not above 3.
		GameLogic.round = SpriteTables.roundStages[0].length - 1;
		typeKeys(screen);
		Emulator.waitForState(screen, 23);
		assertEquals(1, GameLogic.level);
		assertFalse(GameLogic.levelUnlocked);
		assertEquals(3, GameLogic.unlockedLevel);
	}

	@Test
	public void step8TablesKeepTheirOrderAndMakeNoRowForALowScore() throws Exception {
		GameScreen screen = Emulator.menu();
		int[] scores = {500, 400, 300, 200, 100};
		int[] times = {600, 700, 800, 900, 999};
		// Fresh copies of the default tables, whatever earlier steps left.
		GameLogic.scoreValues = scores.clone();
		GameLogic.timeValues = times.clone();
		GameLogic.score = 450;
		// 6500 frames are 650 seconds, between 600 and 700; level 5 lets the time table count.
		GameLogic.time = 6500;
		GameLogic.level = 5;
		assertEquals(1, screen.logic.checkHighScore());
		assertArrayEquals(new int[] {500, 450, 400, 300, 200}, GameLogic.scoreValues);
		assertArrayEquals(new int[] {600, 650, 700, 800, 900}, GameLogic.timeValues);
		// 50 beats no row and level 2 skips the time table, so 0 comes back and nothing moves.
		GameLogic.score = 50;
		GameLogic.level = 2;
		assertEquals(0, screen.logic.checkHighScore());
		assertArrayEquals(new int[] {500, 450, 400, 300, 200}, GameLogic.scoreValues);
		GameLogic.level = 0;
	}
}
