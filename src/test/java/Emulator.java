import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// Starts the game in MicroEmulator's headless device (again when a test has ended it) and
// drives it by keys.
public class Emulator {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static GameMIDlet midlet;

	public static synchronized GameScreen start() throws Exception {
		if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			// The JAD the build makes from src/main/jad, as the README's start uses it.
			Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/game.jad", "GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet.screen;
	}

	// The running game on its main menu, past loading.
	public static GameScreen menu() throws Exception {
		final GameScreen screen = start();
		waitUntil(() -> screen.state != 0, 30000);
		screen.menuSelection = 0;
		screen.setMessageState(1);
		screen.state = 3;
		nextFrame(screen);
		return screen;
	}

	// Presses a key and waits until the game has read it and the frame that read it has ended.
	public static void key(int code) throws InterruptedException {
		final GameScreen screen = midlet.screen;
		CountDownLatch delivered = new CountDownLatch(1);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		// Key events and this call go through one queue, in order.
		Display.getDisplay(midlet).callSerially(delivered::countDown);
		if (!delivered.await(15, TimeUnit.SECONDS))
			throw new AssertionError("key not delivered");
		waitUntil(() -> screen.lastKey == 0 || !screen.running, 15000);
		nextFrame(screen);
	}

	// Waits until the game loop starts another frame, so the one under way has ended.
	public static void nextFrame(final GameScreen screen) throws InterruptedException {
		final int progress = screen.progress;
		waitUntil(() -> screen.progress != progress || !screen.running, 15000);
	}

	public static void keys(int... codes) throws InterruptedException {
		for (int code : codes)
			key(code);
	}

	// The colour (0xRRGGBB) of a pixel on the device's screen.
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	public static void waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	public static void waitForState(final GameScreen screen, final int state) throws InterruptedException {
		waitUntil(() -> screen.state == state, 15000);
	}
}
