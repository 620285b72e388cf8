/*
 * Drives the menus by real key presses on the emulator, in name order, checking state after each
 * key has been read and its frame has ended. Step 1 accepts either the language menu or the sound
 * prompt, depending on how far earlier tests got. The later steps start from Emulator.menu(),
 * which puts the game on the main menu directly, but they share static state such as
 * MenuCursor.mode and GameLogic.unlockedLevel, which carries over between steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The sound prompt, the title, the main menu and the screens it opens.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@Test
	public void step1SoundPromptYesStartsTheTuneThenTitleThenMenu() throws Exception {
		final GameScreen screen = Emulator.start();
		// FIRE on the language menu picks the highlighted language first.
		Emulator.waitUntil(() -> screen.state == 27 || screen.state == 1, 30000);
		if (screen.state == 27)
			Emulator.key(Emulator.FIRE);
		// Left soft is yes on the sound prompt: sound goes on and the title starts.
		Emulator.key(Emulator.LEFT_SOFT);
		assertEquals(2, screen.state);
		assertEquals(1, MenuCursor.mode);
		assertNotNull(screen.logic.tune);
		Emulator.waitUntil(() -> screen.logic.titleOffset == 0, 5000);
		// Any key leaves the title; a digit key serves.
		Emulator.key('5');
		assertEquals(3, screen.state);
		assertEquals(screen.getText(17), screen.footerLeftText);
	}

	@Test
	public void step2MainMenuWrapsAndEveryItemOpensItsScreenAndComesBack() throws Exception {
		GameScreen screen = Emulator.menu();
		Emulator.key(Emulator.UP);
		assertEquals(6, screen.menuSelection);
		Emulator.key(Emulator.DOWN);
		assertEquals(0, screen.menuSelection);
		// Each pass starts from item 0, since going back to the menu resets the selection, so item
		// is reached by item downs.
		int[] states = {22, 5, 8, 24, 10, 9, 11};
		for (int item = 0; item < states.length; item++) {
			for (int i = 0; i < item; i++)
				Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.FIRE);
			assertEquals("item " + item, states[item], screen.state);
			Emulator.key(Emulator.RIGHT_SOFT);
			assertEquals("back from item " + item, 3, screen.state);
		}
	}

	@Test
	public void step3TextBoxScrollsWithinItsLines() throws Exception {
		final GameScreen screen = Emulator.menu();
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(5, screen.state);
		for (int i = 0; i < 30; i++)
			Emulator.key(Emulator.DOWN);
		// Thirty downs stop short of 30, so scrolling ended at the text's last line.
		int last = screen.menuSelection;
		assertTrue(last > 0 && last < 30);
		Emulator.waitUntil(() -> Emulator.pixel(88, 200) == 0xffffff, 5000);
		Emulator.keys(Emulator.UP, Emulator.UP);
		assertEquals(last - 2, screen.menuSelection);
		for (int i = 0; i < last; i++)
			Emulator.key(Emulator.UP);
		assertEquals(0, screen.menuSelection);
	}

	@Test
	public void step4AboutPutsTheVersionWhereItsTextHasHash() throws Exception {
		GameScreen screen = Emulator.menu();
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		assertEquals(10, screen.state);
		// "Version 1.0.0" centred on x 88 in 8-pixel glyphs reaches past x 133; "Version #" would not.
		Emulator.waitUntil(() -> Emulator.pixel(133, 110) == 0x6ec8a0, 5000);
	}

	@Test
	public void step5SettingsAndPauseDialogSwitchTheSound() throws Exception {
		GameScreen screen = Emulator.menu();
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		assertEquals(8, screen.state);
		// Read rather than assumed, as earlier steps may have left the sound either way.
		int mode = MenuCursor.mode;
		Emulator.key(Emulator.FIRE);
		assertEquals(1 - mode, MenuCursor.mode);
		assertEquals(MenuCursor.mode == 1, screen.logic.tune != null);
		Emulator.key(Emulator.FIRE);
		assertEquals(mode, MenuCursor.mode);
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(3, screen.state);
		// Opens the pause dialog as if from play; down and fire pick item 1, sound.
		screen.previousState = 15;
		screen.state = 12;
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(1 - mode, MenuCursor.mode);
		// Item 2 leaves for the main menu and clears paused.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(3, screen.state);
		assertFalse(screen.logic.paused);
	}

	@Test
	public void step6HighScoresPickATableAndBackPathsReturn() throws Exception {
		GameScreen screen = Emulator.menu();
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		assertEquals(24, screen.state);
		// Up from item 0 of two wraps to item 1, and state 7 keeps that selection.
		Emulator.keys(Emulator.UP, Emulator.FIRE);
		assertEquals(7, screen.state);
		assertEquals(1, screen.menuSelection);
		assertEquals(screen.getText(18), screen.footerRightText);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(24, screen.state);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(3, screen.state);
	}

	@Test
	public void step7LockedLevelShowsItsNoticeAndBackPathsReturn() throws Exception {
		GameScreen screen = Emulator.menu();
		// With only level 0 open, item 1 of the level list is locked.
		GameLogic.unlockedLevel = 0;
		// Fire opens Play, up wraps to Select level, fire opens the list.
		Emulator.keys(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
		assertEquals(4, screen.state);
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(21, screen.state);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(4, screen.state);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(22, screen.state);
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals(3, screen.state);
	}

	@Test
	public void step8ExitYesEndsTheMidlet() throws Exception {
		final GameScreen screen = Emulator.menu();
		Emulator.keys(Emulator.UP, Emulator.FIRE);
		assertEquals(11, screen.state);
		// Left soft is select here; the MIDlet ends, so the next Emulator.start launches a new
		// one.
		Emulator.key(Emulator.LEFT_SOFT);
		assertFalse(screen.running);
		Emulator.waitUntil(() -> screen.midlet != MIDletBridge.getCurrentMIDlet(), 5000);
	}
}
