/*
 * Tests start-up on the emulator in name order, each step going on from where the one before left
 * it, since Emulator.start reuses a running MIDlet. Step 1 watches the loading screen by frame
 * count and screen pixels, step 2 the wrap of the five-item language menu, step 3 picks the third
 * language and checks the prompt's footers and text table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Start-up: the loading screen, the language menu and the sound prompt in the chosen language.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingTest {
	@Test
	public void step1LoadingBarFillsOverTheSplashThenTheLanguageMenu() throws Exception {
		final GameScreen screen = Emulator.start();
		Emulator.waitUntil(() -> screen.frameCounter > 60, 20000);
		assertEquals(0, screen.state);
		Emulator.waitUntil(() -> Emulator.pixel(25, 192) == 0xff0000 && Emulator.pixel(88, 104) == 0x285aa0, 5000);
		Emulator.waitForState(screen, 27);
		assertEquals("Select", screen.footerLeftText);
	}

	@Test
	public void step2LanguageMenuWrapsBothWays() throws Exception {
		GameScreen screen = Emulator.start();
		Emulator.waitForState(screen, 27);
		Emulator.keys(Emulator.UP);
		// Up from item 0 wraps to 4; five downs come round to 0.
		assertEquals(4, screen.menuSelection);
		Emulator.keys(Emulator.DOWN);
		assertEquals(0, screen.menuSelection);
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
		assertEquals(0, screen.menuSelection);
	}

	@Test
	public void step3ChoosingALanguageShowsTheSoundPromptInIt() throws Exception {
		GameScreen screen = Emulator.start();
		Emulator.waitForState(screen, 27);
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.LEFT_SOFT);
		assertEquals(1, screen.state);
		assertEquals("Oui", screen.footerLeftText);
		assertEquals("Non", screen.footerRightText);
		assertEquals("Quitter", screen.getText(7));
	}
}
