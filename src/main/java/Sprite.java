/*
 * Describes one frame as a rectangle of a shared image plus pivot and origin values. It draws the
 * frame by clipping to the frame's box and drawing the whole image shifted so only that rectangle
 * shows. The mirror argument combines value 2 for a horizontal flip, 1 for a vertical flip and 4
 * for swapped axes, and flipCodes maps it to a DirectGraphics transform.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends GameObject {

	public short x, y, width, height;
	
	public short pivotX, pivotY;
	
	public short originX, originY;
	
	short offsetX, offsetY;
	
	Image image;
	
	private static int checksum = 0xd8e4;
	
	public String tag;
	
	static final short[] flipCodes = {
		0, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL,
		DirectGraphics.FLIP_VERTICAL | DirectGraphics.FLIP_HORIZONTAL,
		DirectGraphics.FLIP_VERTICAL | 90, 270, 90, DirectGraphics.FLIP_VERTICAL | 270,
	};
	
	/**
	 * Crops temporarily by pushing the offsets in and shrinking width and height, draws, then
	 * undoes both. With offsetX 3, trimX 2 and width 20, the frame draws 15 wide, shifted 3 pixels
	 * right, or left when value 2 mirrors it.
	 */
	public void drawAdjusted(Graphics g, int x, int y, int mirror,
			int offsetX, int offsetY, int trimX, int trimY) {
		this.offsetX += offsetX;
		this.offsetY += offsetY;
		width = (short) (width - (offsetX + trimX));
		height = (short) (height - (offsetY + trimY));
		drawFrame(g, x = x + (((mirror & 2) == 0) ? offsetX : (-offsetX)),
				y = y + (((mirror & 1) == 0) ? offsetY : (-offsetY)), mirror);
		this.offsetX -= offsetX;
		this.offsetY -= offsetY;
		width = (short) (width + offsetX + trimX);
		height = (short) (height + offsetY + trimY);
	}
	
	public static boolean isTransposed(int mirror) {
		return (mirror & 4) != 0;
	}
	
	/**
	 * With horizontal mirroring the box's x-range flips about 0, so x 2 and width 10 give -12;
	 * with value 4 set the y values are used instead.
	 */
	public int getFlipOffsetX(int mirror) {
		return ((mirror & 4) == 0) ? ((mirror & 2) == 0 ? x
				: -(x + width)) : ((mirror & 1) == 0 ? y
				: -(y + height));
	}
	
	public int getFlipOffsetY(int mirror) {
		return ((mirror & 4) == 0) ? ((mirror & 1) == 0 ? y
				: -(y + height)) : ((mirror & 2) == 0 ? x
				: -(x + width));
	}
	
	public int getFlipWidth(int mirror) {
		return ((mirror & 4) == 0) ? width : height;
	}
	
	public int getFlipHeight(int mirror) {
		return ((mirror & 4) == 0) ? height : width;
	}
	
	public void drawFrame(Graphics g, int posX, int posY, int mirror) {
		posX += getFlipOffsetX(mirror);
		posY += getFlipOffsetY(mirror);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = 0;
		int translateY = 0;
		// For a transformed draw, the Graphics translation is zeroed and folded into the position
		// and clip, then put back at the end.
		if (mirror != 0) {
			translateX = g.getTranslateX();
			translateY = g.getTranslateY();
			if (translateX != 0 || translateY != 0) {
				g.translate(-translateX, -translateY);
				posX += translateX;
				posY += translateY;
				g.setClip(clipX + translateX, clipY + translateY, clipWidth, clipHeight);
			}
		}
		g.clipRect(posX, posY, getFlipWidth(mirror),
				getFlipHeight(mirror));
		// The image is placed so the frame's source rectangle falls inside the clip box; on a
		// flipped axis the shift is measured from the image's far edge.
		int dx = (mirror & 2) == 0 ? -offsetX : offsetX + width - image.getWidth();
		int dy = (mirror & 1) == 0 ? -offsetY : offsetY + height - image.getHeight();
		int drawX = posX + (((mirror & 4) == 0) ? dx : dy);
		int drawY = posY + (((mirror & 4) == 0) ? dy : dx);
		if (mirror != 0) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(image, drawX, drawY, Graphics.TOP
					| Graphics.LEFT, flipCodes[mirror]);
		} else {
			g.drawImage(image, drawX, drawY, Graphics.TOP
					| Graphics.LEFT);
		}
		if (mirror != 0 && (translateX != 0 || translateY != 0)) {
			g.translate(translateX, translateY);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Every sprite in the array ends up sharing one decoded Image.
	 */
	static void setImage(Sprite[] sprites, int id, byte[] data) {
		Image img = ResourceLoader.loadImage(id, data);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].image = img;
		}
	}
	
	void loadFromArray(short[] arr) {
		x = arr[0];
		y = arr[1];
		offsetX = arr[2];
		offsetY = arr[3];
		width = arr[4];
		height = arr[5];
		pivotX = arr[6];
		pivotY = arr[7];
		originX = arr[8];
		originY = arr[9];
	}
	
	Sprite() {
	}
}
