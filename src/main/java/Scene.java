/*
 * Holds a LayerManager with a TiledLayer: init builds the layer and appends it, setTile fills
 * cells, scrollTo moves a window fixed at the size given to create, and paint draws that window at
 * the origin. setTile needs init first, and each init appends another layer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

// The tiled play field, seen through a window of the view's size.
public class Scene {
	private LayerManager layers = new LayerManager();
	private TiledLayer tiles;
	private int viewWidth;
	private int viewHeight;

	public static Scene create(int viewWidth, int viewHeight) {
		Scene scene = new Scene();
		scene.viewWidth = viewWidth;
		scene.viewHeight = viewHeight;
		scene.scrollTo(0, 0);
		return scene;
	}

	public void init(int columns, int rows, Image tileImage, int tileWidth, int tileHeight) {
		tiles = new TiledLayer(columns, rows, tileImage, tileWidth, tileHeight);
		layers.append(tiles);
	}

	public void setTile(int column, int row, int tile) {
		tiles.setCell(column, row, tile);
	}

	public void scrollTo(int x, int y) {
		layers.setViewWindow(x, y, viewWidth, viewHeight);
	}

	public void paint(Graphics graphics) {
		layers.paint(graphics, 0, 0);
	}
}
