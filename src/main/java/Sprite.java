import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A frame cut out of an image, drawn clipped and optionally flipped.
public class Sprite
{
	// Nokia DirectGraphics flip manipulations, indexed by the flip bits.
	public static final short[] flipFlags;
	// Source image.
	private Image image;
	// Frame position relative to the draw point.
	public short xPos, yPos;
	// Size of the visible frame.
	public short frameWidth, frameHeight;
	// Further frame data, stored but not used for drawing here.
	public short sourceX, sourceY;
	public short sourceWidth, sourceHeight;
	// Offset of the frame inside the image.
	public short offsetX, offsetY;

	static {
		flipFlags = new short[4];

		flipFlags[0x01] = 0x4000;
		flipFlags[0x02] = 0x2000;
		flipFlags[0x03] = 0x6000;
	}

	public Sprite(Image image)
	{
		this.image = image;
	}

	// Sets frame positions and dimension data.
	public void setFrameData(short[] data)
	{
		this.xPos = data[0x00];
		this.yPos = data[0x01];
		this.offsetX = data[0x02];
		this.offsetY = data[0x03];
		this.frameWidth = data[0x04];
		this.frameHeight = data[0x05];
		this.sourceX = data[0x06];
		this.sourceY = data[0x07];
		this.sourceWidth = data[0x08];
		this.sourceHeight = data[0x09];
	}

	// Draws the sprite at some offset and flipping.
	public void drawWithFlip(Graphics g, int x, int y, int flip)
	{
		int startX = x;
		startX += (flip & 0x02) == 0 ? this.xPos : -(this.xPos + this.frameWidth);

		int startY = y;
		startY += (flip & 0x01) == 0 ? this.yPos : -(this.yPos + this.frameHeight);

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		int translateX = 0;
		int translateY = 0;

		if (flip != 0) {
			translateX = g.getTranslateX();
			translateY = g.getTranslateY();

			// Flipped drawing is done without a translation on the graphics.
			if (translateX != 0 || translateY != 0) {
				g.translate(-translateX, -translateY);

				startX += translateX;
				startY += translateY;

				g.setClip(clipX + translateX, clipY + translateY, clipWidth, clipHeight);
			}
		}

		// Limit drawing to the frame.
		g.clipRect(startX, startY, this.frameWidth, this.frameHeight);

		int drawX = startX;
		drawX += (flip & 0x02) == 0 ? -this.offsetX : this.offsetX + this.frameWidth - this.image.getWidth();

		int drawY = startY;
		drawY += (flip & 0x01) == 0 ? -this.offsetY : this.offsetY + this.frameHeight - this.image.getHeight();

		if (flip == 0) {
			g.drawImage(this.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
		} else {
			DirectUtils.getDirectGraphics(g).drawImage(this.image, drawX, drawY, Graphics.TOP | Graphics.LEFT, Sprite.flipFlags[flip]);
		}

		if (flip != 0) {
			if (translateX != 0 || translateY != 0) {
				g.translate(translateX, translateY);
			}
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public int getDrawX(int flip)
	{
		int x = 0;
		x += (flip & 0x02) == 0 ? this.xPos : -(this.xPos + this.frameWidth);

		return x;
	}

	public int getDrawY(int flip)
	{
		int y = 0;
		y += (flip & 0x01) == 0 ? this.yPos : -(this.yPos + this.frameHeight);

		return y;
	}
}
