/*
 * Stand-in for the phone's own com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * It is a plain MIDP Canvas that puts itself into full-screen mode, so the whole screen is the
 * game's and the soft keys reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike the phone's class, commands are not refused.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
