import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The canvas under the game screen: the game loop, events, keys, resources by id, the sprite
// font and the frame ids.
public abstract class BaseCanvas extends Canvas implements Runnable {
	// Frames of the title sprites (10241) that getProgress cycles through.
	private static final int TITLE_FRAMES = 4;
	public MIDlet midlet;
	public boolean running;
	// The key pressed last, 0 once the logic has read it.
	public int lastKey;
	private String[] texts;
	private int period;
	private int pendingDelay;
	private boolean repaintPending;
	private int ticks;
	private Sprite[] font;
	private int[] frameIds = new int[1024];
	private Hashtable spriteSets = new Hashtable();

	public BaseCanvas(MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void updateGame();

	public abstract void render(Graphics graphics);

	// Action 0 starts the loop; the others are the screen's own.
	public void handleAction(int action) {
		if (action == 0 && !running) {
			running = true;
			new Thread(this).start();
		}
	}

	public void run() {
		while (running) {
			updateGame();
			serviceRepaints();
			int wait = period + pendingDelay;
			pendingDelay = 0;
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
	}

	// Adds a one-off wait to the current frame.
	public void delay(int ms) {
		pendingDelay += ms;
	}

	// Ends start-up loading: from now on a frame lasts ms.
	public void finishLoading(int ms) {
		period = ms;
	}

	public void tick() {
		ticks++;
	}

	public int getProgress() {
		return ticks % TITLE_FRAMES;
	}

	public void repaintScreen() {
		repaintPending = true;
		repaint();
	}

	public boolean isRepaintPending() {
		return repaintPending;
	}

	protected void paint(Graphics graphics) {
		render(graphics);
		repaintPending = false;
	}

	protected void keyPressed(int keyCode) {
		lastKey = keyCode;
	}

	protected void hideNotify() {
		handleAction(1);
	}

	protected void showNotify() {
		handleAction(2);
	}

	private static byte[] readResource(int id, String type) {
		InputStream in = BaseCanvas.class.getResourceAsStream("/" + id + type);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("resource " + id + type + ": " + e);
		}
	}

	// A string table: UTF-8 text, line n is text n.
	public void loadStrings(int id) {
		String all;
		try {
			all = new String(readResource(id, ".txt"), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		int count = 1;
		for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
			count++;
		}
		String[] table = new String[count];
		int start = 0;
		for (int n = 0; n < count; n++) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			table[n] = all.substring(start, end);
			start = end + 1;
		}
		texts = table;
	}

	public String getText(int id) {
		return texts[id];
	}

	public Image loadImage(int id) {
		byte[] data = readResource(id, ".png");
		return Image.createImage(data, 0, data.length);
	}

	// Sprite file: a frame count, 10 shorts a frame, then the PNG the frames are cut from.
	public Sprite[] loadSprites(int id) {
		byte[] data = readResource(id, ".bin");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			Sprite[] frames = new Sprite[in.readShort()];
			short[][] frameData = new short[frames.length][10];
			for (int f = 0; f < frames.length; f++) {
				for (int i = 0; i < 10; i++) {
					frameData[f][i] = in.readShort();
				}
			}
			int start = 2 + frames.length * 20;
			Image image = Image.createImage(data, start, data.length - start);
			for (int f = 0; f < frames.length; f++) {
				frames[f] = new Sprite(image);
				frames[f].setFrameData(frameData[f]);
			}
			return frames;
		} catch (IOException e) {
			throw new RuntimeException("sprites " + id + ": " + e);
		}
	}

	// A data file (sprite sets, round maps): a short count, then that many shorts.
	public int[] loadShorts(int id) {
		DataInputStream in = new DataInputStream(BaseCanvas.class.getResourceAsStream("/" + id + ".bin"));
		try {
			int[] values = new int[in.readShort()];
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readShort();
			}
			in.close();
			return values;
		} catch (IOException e) {
			throw new RuntimeException("data " + id + ": " + e);
		}
	}

	public void loadSpriteSet(int set) {
		spriteSets.put(new Integer(set), loadShorts(set));
	}

	public void mapFrame(int id, int set, int index) {
		frameIds[id] = ((int[]) spriteSets.get(new Integer(set)))[index];
	}

	public void setFrame(int id, int frame) {
		frameIds[id] = frame;
	}

	public void drawSprite(Graphics graphics, Sprite[] frames, int id, int x, int y, int flip) {
		frames[frameIds[id]].drawWithFlip(graphics, x, y, flip);
	}

	// A font is 91 glyph frames for the chars 32..122.
	public void setFont(Sprite[] font) {
		this.font = font;
	}

	public int charWidth(char c) {
		return font[c - 32].frameWidth;
	}

	public int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	// 0 until the fonts are loaded: the loading screen draws its empty footers before that.
	public int getFontHeight() {
		return font == null ? 0 : font[0].frameHeight;
	}

	// Anchor 17 centres the text on x, 20 starts it at x.
	public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
		if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			x -= stringWidth(text) / 2;
		}
		for (int i = 0; i < text.length(); i++) {
			Sprite glyph = font[text.charAt(i) - 32];
			glyph.drawWithFlip(graphics, x, y, 0);
			x += glyph.frameWidth;
		}
	}
}
