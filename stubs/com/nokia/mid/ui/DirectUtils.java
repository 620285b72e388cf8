package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Stand-in for the Nokia UI API's DirectUtils (no registry serves it): only what Sprite calls.
// Flipped images are drawn through MIDP 2's Graphics.drawRegion.
public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform = Sprite.TRANS_NONE;
				if ((manipulation & 0x6000) == 0x6000) {
					transform = Sprite.TRANS_ROT180;
				} else if ((manipulation & 0x2000) != 0) {
					transform = Sprite.TRANS_MIRROR;
				} else if ((manipulation & 0x4000) != 0) {
					transform = Sprite.TRANS_MIRROR_ROT180;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
