/*
 * Stand-in for the phone maker's UI API, which no registry serves: drawing with a mirror
 * manipulation, as far as the game uses it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only drawImage, unlike the real interface, which also draws shapes and pixels.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;

	/**
	 * Draws img at x, y; with FLIP_HORIZONTAL the image is mirrored left to right.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
