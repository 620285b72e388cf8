import java.io.File;
import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// Starts the game once per test run in MicroEmulator's headless device and drives it by keys.
public class Emulator {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static GameMIDlet midlet;

	public static synchronized GameScreen start() throws Exception {
		if (midlet == null || !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet)) {
			File jad = File.createTempFile("game", ".jad");
			jad.deleteOnExit();
			FileWriter out = new FileWriter(jad);
			out.write("MIDlet-Name: Game\nMIDlet-Vendor: game\nMIDlet-Version: " + System.getProperty("game.version", "1.0.0")
					+ "\nMIDlet-1: Game, , GameMIDlet\n");
			out.close();
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet.screen;
	}

	public static void key(int code) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(250);
	}

	// The colour (0xRRGGBB) of a pixel on the device's screen.
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	public static void waitForState(GameScreen screen, int state, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (screen.state != state && System.currentTimeMillis() < end)
			Thread.sleep(20);
		if (screen.state != state)
			throw new AssertionError("state " + screen.state + ", expected " + state);
	}
}
