package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Replacement for the Nokia UI API's DirectGraphics (no registry serves it), with the member the
 * game calls. The manipulation is a counter-clockwise rotation in degrees (0, 90, 180, 270),
 * applied first, plus the flip bits, applied after it.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;

	int FLIP_VERTICAL = 0x4000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
