import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The looping tune, playing from the moment it is made.
public class Sound {
	private Player player;

	public Sound() {
		try {
			player = Manager.createPlayer(Sound.class.getResourceAsStream("/tune.mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			System.out.println("no tune: " + e);
		}
	}

	public void reset() {
		try {
			player.stop();
		} catch (Exception e) {
			System.out.println("tune: " + e);
		}
	}
}
