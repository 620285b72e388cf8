package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

// Stand-in for the Nokia UI API's DirectGraphics (no registry serves it): only what Sprite calls.
public interface DirectGraphics
{
	// manipulation: 0x2000 mirrors left-right, 0x4000 top-bottom, both rotate by 180 degrees.
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
