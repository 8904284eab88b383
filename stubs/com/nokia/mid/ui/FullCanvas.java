package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves it): a MIDP 2 Canvas in
 * full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Commands are still accepted here, unlike Nokia's FullCanvas, whose addCommand throws
	 * IllegalStateException.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
