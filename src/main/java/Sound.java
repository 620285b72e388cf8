import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The looping tune, playing from the moment it is made.
public class Sound {
	Player player;

	public Sound() {
		try {
			player = Manager.createPlayer(Sound.class.getResourceAsStream("/tune.mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			System.out.println("no tune: " + e);
		}
	}

	// Starts the tune again where reset() stopped it; a tune that could not be made stays silent.
	public void play() {
		try {
			if (player != null && player.getState() != Player.STARTED)
				player.start();
		} catch (Exception e) {
			System.out.println("tune: " + e);
			player = null;
		}
	}

	public void reset() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			System.out.println("tune: " + e);
		}
	}
}
