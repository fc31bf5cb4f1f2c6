/*
 * Stand-in for the phone maker's UI API, which no registry serves: a Canvas in full-screen mode,
 * so the soft keys reach keyPressed and keyReleased as -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
