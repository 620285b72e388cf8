import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the game screen and hands the MIDlet's life cycle on to it.
public class GameMIDlet extends MIDlet {
	public GameScreen screen;

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
			screen.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(screen);
			screen.handleAction(0);
		} else {
			screen.handleAction(5);
		}
	}

	protected void pauseApp() {
		screen.handleAction(1);
	}

	protected void destroyApp(boolean unconditional) {
		screen.running = false;
	}
}
