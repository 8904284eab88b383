package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Replacement for the Nokia UI API's DirectUtils (no registry serves it): the DirectGraphics it
 * hands out draws through MIDP 2's Graphics.drawRegion transforms.
 */
public class DirectUtils {

	/** Unit-vector images (x of x, x of y, y of x, y of y) of the MIDP transforms 0..7. */
	private static final int[] TRANSFORMS = { 1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, -1, 0, 0, -1,
			0, 1, 1, 0, 0, -1, 1, 0, 0, 1, -1, 0, 0, -1, -1, 0 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int a = 1, b = 0, c = 0, d = 1;
				for (int r = manipulation & 0x1FFF; r >= 90; r -= 90) {
					int na = c, nb = d;
					c = -a;
					d = -b;
					a = na;
					b = nb;
				}
				if ((manipulation & FLIP_HORIZONTAL) != 0) {
					a = -a;
					b = -b;
				}
				if ((manipulation & FLIP_VERTICAL) != 0) {
					c = -c;
					d = -d;
				}
				int t = 0;
				while (TRANSFORMS[t * 4] != a || TRANSFORMS[t * 4 + 1] != b || TRANSFORMS[t * 4 + 2] != c
						|| TRANSFORMS[t * 4 + 3] != d)
					t++;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
			}
		};
	}
}
