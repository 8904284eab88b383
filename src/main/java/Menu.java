/*
 * Draws menu pieces onto a Graphics. paintItems lays out a vertically centred list with icon or
 * box highlights, paintFrame draws a clipped, scrollable text panel with four optional arrows, and
 * paintHints places labels at the top, bottom corners and centre. listTop, titleY, hintY,
 * arrowSize and visibleRows are static and recomputed on every paint call, so the last menu
 * painted sets them for all instances. itemRect is scratch space rewritten for each row.
 */
import javax.microedition.lcdui.Graphics;

public class Menu extends Game {

	Sprite[] backgroundParts;
	Sprite[] itemIcons;
	SpriteSet background;
	/**
	 * Index 0 is the arrow left of the panel, 1 right, 2 above at hintY and 3 below the last
	 * visible row.
	 */
	boolean[] arrowVisible = new boolean[4];
	boolean hideHint = false;
	static int arrowSize = 4;
	static short listTop = 40;
	static short titleY = 60;
	static short hintY = 58;
	/**
	 * labels[0] is wrapped at the top, [1] sits bottom-left unless hideHint is set, [2] sits
	 * bottom-right, and [3] is wrapped in the middle of the screen.
	 */
	String[] labels = new String[4];
	String[] languageNames = { "English", "Français", "Italiano", "Deutsch",
			"Español", "Português" };
	String[] selectLabels = { "Select", "Choisir", "Seleziona", "Auswählen",
			"Elegir", "Seleccionar" };
	/**
	 * Holds x, y, width and height of the row being painted; a null item collapses it to a
	 * zero-size point at the centre of its row.
	 */
	int[] itemRect = new int[4];
	String title = "";
	TextWrapper titleText = new TextWrapper(Game.canvas);
	int lineCount = 0;
	TextWrapper hintText = new TextWrapper(Game.canvas);
	static byte visibleRows = 7;
	int firstRow = 0;
	/**
	 * Number of text lines the panel is scrolled up by.
	 */
	int scrollOffset = 0;
	
	public String tag;

	/**
	 * Rows are one line height plus 12 pixels apart and the block is centred. With 3 items, line
	 * height 10 and screen height 160, the height is 12*2 + 10*3 = 54, listTop is 80 - 27 = 53,
	 * and the rows sit at 53, 75 and 97. itemIcons holds an inactive and an active icon per row at
	 * i*2 and i*2+1, followed by three shared entries for disabled rows.
	 */
	void paintItems(Graphics g, String[] items, boolean[] disabled, int activeIndex) {
		int totalHeight = 12 * (items.length - 1)
				+ Game.canvas.getLineHeight() * items.length;
		listTop = (short) (Game.screenHeight / 2 - totalHeight / 2);
		for (int i = 0; i < items.length; i++) {
			if (i == activeIndex) {
				if (items[i] != null) {
					Game.canvas.computeBounds(items[i], Game.screenWidth / 2, listTop
							+ (12 + Game.canvas.getLineHeight()) * i, itemRect, 1);
				} else {
					itemRect[0] = Game.screenWidth / 2;
					itemRect[1] = listTop
							+ (Game.canvas.getLineHeight() + 12) * i
							+ Game.canvas.getLineHeight() / 2;
					itemRect[3] = itemRect[2] = 0;
				}
				// A disabled active row uses the second-to-last icon with the last one drawn over
				// it; the inactive branch below uses the third-to-last instead.
				if (itemIcons != null) {
					if (disabled[i]) {
						if (itemIcons[itemIcons.length - 2] != null) {
							itemIcons[itemIcons.length - 2].drawFrame(g,
									itemRect[0] + itemRect[2] / 2
											- itemIcons[itemIcons.length - 2].width / 2,
									itemRect[1] + itemRect[3] / 2
											- itemIcons[itemIcons.length - 2].height / 2,
									0);
							itemIcons[itemIcons.length - 1].drawFrame(g,
									itemRect[0] + itemRect[2] / 2
											- itemIcons[itemIcons.length - 2].width / 2,
									itemRect[1] + itemRect[3] / 2
											- itemIcons[itemIcons.length - 1].height / 2,
									0);
						}
					} else {
						if (itemIcons[i * 2 + 1] != null) {
							itemIcons[i * 2 + 1].drawFrame(g,
									itemRect[0] + itemRect[2] / 2
											- itemIcons[i * 2 + 1].width / 2,
									itemRect[1] + itemRect[3] / 2
											- itemIcons[i * 2 + 1].height / 2,
									0);
						}
					}
				} else {
					// With no icons, the active item gets a filled box, light grey when disabled
					// and white otherwise; an inactive item only gets a dark box when disabled.
					if (disabled[i]) {
						g.setColor(0x777777);
					} else {
						g.setColor(0xffffff);
					}
					g.fillRect(itemRect[0], itemRect[1], itemRect[2],
							itemRect[3]);
				}
				// Only the active row's text is drawn in selectedFont; its bounds were computed
				// before this switch.
				Game.canvas.setFont(Game.selectedFont);
			} else {
				if (items[i] != null) {
					Game.canvas.computeBounds(items[i], Game.screenWidth / 2, listTop
							+ (12 + Game.canvas.getLineHeight()) * i, itemRect, 1);
				} else {
					itemRect[0] = Game.screenWidth / 2;
					itemRect[1] = listTop
							+ (Game.canvas.getLineHeight() + 12) * i
							+ Game.canvas.getLineHeight() / 2;
					itemRect[3] = itemRect[2] = 0;
				}
				if (itemIcons != null) {
					if (disabled[i]) {
						if (itemIcons[itemIcons.length - 3] != null) {
							itemIcons[itemIcons.length - 3].drawFrame(g,
									itemRect[0] + itemRect[2] / 2
											- itemIcons[itemIcons.length - 3].width / 2,
									itemRect[1] + itemRect[3] / 2
											- itemIcons[itemIcons.length - 3].height / 2,
									0);
							itemIcons[itemIcons.length - 1].drawFrame(g,
									itemRect[0] + itemRect[2] / 2
											- itemIcons[itemIcons.length - 3].width / 2,
									itemRect[1] + itemRect[3] / 2
											- itemIcons[itemIcons.length - 1].height / 2,
									0);
						}
					} else {
						// An inactive row's icon is skipped when the row has no text.
						if (itemIcons[i * 2] != null && items[i] != null) {
							itemIcons[i * 2].drawFrame(g, itemRect[0]
									+ itemRect[2] / 2 - itemIcons[i * 2].width
									/ 2, itemRect[1] + itemRect[3] / 2
									- itemIcons[i * 2].height / 2, 0);
						}
					}
				} else {
					if (disabled[i]) {
						g.setColor(0x555555);
						g.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
					}
				}
				Game.canvas.setFont(Game.normalFont);
			}
			if (items[i] != null) {
				Game.canvas.drawString(g, items[i], Game.screenWidth / 2, listTop
						+ (12 + Game.canvas.getLineHeight()) * i, 1);
			}
			// Resetting after every row means the next row's bounds are measured with the normal
			// font.
			Game.canvas.setFont(Game.normalFont);
		}
	}

	/**
	 * Type 0 centres the panel with a 120-pixel clip and 8 rows. Types 1 and 2 pin it at 20 + line
	 * height + arrowSize + 4 from the top, with a 100-pixel clip and 5 or 8 rows. Any other type
	 * keeps the previous visibleRows. The canvas font is saved and restored, so the caller's font
	 * is unchanged.
	 */
	void paintFrame(Graphics g, int type) {
		arrowSize = 4;
		if (Game.arrowSprite != null) {
			arrowSize = Game.arrowSprite.height;
		}
		if (type == 0 || type == 2) {
			visibleRows = 8;
		} else if (type == 1) {
			visibleRows = 5;
		}
		Sprite[] savedFont = Game.canvas.getFont();
		Game.canvas.setFont(Game.dialogFont);
		int rows = visibleRows;
		// Centring uses the text's line count plus scrollOffset, capped at visibleRows, or
		// visibleRows when there is no text. For example, 3 lines, no scroll, line height 10 and
		// screen height 160 give titleY = 80 - 30/2 = 65 and hintY = 63.
		rows = titleText.getText() != null ? ((titleText.getLineCount() + scrollOffset) < visibleRows ? titleText.getLineCount()
				+ scrollOffset
				: visibleRows)
				: rows;
		if (type == 0) {
			titleY = (short) (Game.screenHeight / 2 - rows
					* Game.canvas.getLineHeight() / 2);
			hintY = (short) (titleY - 2);
		} else {
			titleY = (short) (20 + Game.canvas.getLineHeight()
					+ arrowSize + 4);
			hintY = (short) (titleY - 2);
		}
		if (type == 0) {
			Game.canvas.setClipRect(g, Game.screenWidth / 2 - 60, titleY,
					120, visibleRows * Game.canvas.getLineHeight());
			// Scrolled lines are painted above titleY and fall outside the clip, so at most
			// visibleRows lines show.
			titleText.paint(g, Game.screenWidth / 2 - 60,
					titleY - scrollOffset * Game.canvas.getLineHeight(), 1);
		} else {
			Game.canvas.setClipRect(g, Game.screenWidth / 2 - 60, titleY,
					100, visibleRows * Game.canvas.getLineHeight());
			titleText.paint(g, Game.screenWidth / 2 - 60,
					titleY - scrollOffset * Game.canvas.getLineHeight(), 4);
		}
		Game.canvas.applyClip(g);
		if (Game.arrowSprite != null) {
			// Left and right arrows sit 61 pixels either side of centre, halfway down the visible
			// rows; the up arrow is at hintY and the down arrow 4 pixels below the last row.
			if (arrowVisible[0]) {
				Game.arrowSprite.drawFrame(g, Game.screenWidth / 2 - 61,
						titleY + visibleRows
								* Game.canvas.getLineHeight() / 2 - Game.arrowSprite.width / 2
								+ Game.arrowSprite.width, 7);
			}
			if (arrowVisible[1]) {
				Game.arrowSprite.drawFrame(g, Game.screenWidth / 2 + 61, titleY
						+ visibleRows * Game.canvas.getLineHeight() / 2
						- Game.arrowSprite.width / 2, 4);
			}
			if (arrowVisible[2]) {
				Game.arrowSprite.drawFrame(g, Game.screenWidth / 2 - Game.arrowSprite.width / 2, hintY,
						1);
			}
			if (arrowVisible[3]) {
				Game.arrowSprite.drawFrame(g, Game.screenWidth / 2 - Game.arrowSprite.width / 2, hintY
						+ visibleRows * Game.canvas.getLineHeight() + 4, 0);
			}
		} else {
			// Without an arrow sprite, each arrow is a chevron of two black lines spanning
			// arrowSize pixels on each axis, at the same positions.
			g.setColor(0);
			if (arrowVisible[0]) {
				g.drawLine(Game.screenWidth / 2 - 61 - 2 - arrowSize,
						titleY + visibleRows * Game.canvas.getLineHeight() / 2
								- arrowSize / 2, Game.screenWidth / 2 - 61 - 2, titleY
								+ visibleRows * Game.canvas.getLineHeight() / 2
								- arrowSize / 2 - arrowSize);
				g.drawLine(Game.screenWidth / 2 - 61 - 2 - arrowSize,
						titleY + visibleRows * Game.canvas.getLineHeight() / 2
								- arrowSize / 2, Game.screenWidth / 2 - 61 - 2, titleY
								+ visibleRows * Game.canvas.getLineHeight() / 2
								- arrowSize / 2 + arrowSize);
			}
			if (arrowVisible[1]) {
				g.drawLine(Game.screenWidth / 2 + 61 + 2, titleY + visibleRows
						* Game.canvas.getLineHeight() / 2 - arrowSize / 2, Game.screenWidth / 2 + 61
						- arrowSize + 2, titleY + visibleRows
						* Game.canvas.getLineHeight() / 2 - arrowSize / 2 - arrowSize);
				g.drawLine(Game.screenWidth / 2 + 61 + 2, titleY + visibleRows
						* Game.canvas.getLineHeight() / 2 - arrowSize / 2, Game.screenWidth / 2 + 61
						- arrowSize + 2, titleY + visibleRows
						* Game.canvas.getLineHeight() / 2 - arrowSize / 2 + arrowSize);
			}
			if (arrowVisible[2]) {
				g.drawLine(Game.screenWidth / 2 - arrowSize / 2, hintY - 2, Game.screenWidth / 2
						- arrowSize / 2 + arrowSize, hintY + arrowSize - 2);
				g.drawLine(Game.screenWidth / 2 - arrowSize / 2, hintY - 2, Game.screenWidth / 2
						- arrowSize / 2 - arrowSize, hintY + arrowSize - 2);
			}
			if (arrowVisible[3]) {
				g.drawLine(
						Game.screenWidth / 2 - arrowSize / 2,
						hintY
								+ visibleRows * Game.canvas.getLineHeight() + 4 + 2,
						Game.screenWidth / 2 - arrowSize / 2 + arrowSize,
						hintY
								+ visibleRows * Game.canvas.getLineHeight() + 4
								- arrowSize + 2);
				g.drawLine(
						Game.screenWidth / 2 - arrowSize / 2,
						hintY
								+ visibleRows * Game.canvas.getLineHeight() + 4 + 2,
						Game.screenWidth / 2 - arrowSize / 2 - arrowSize,
						hintY
								+ visibleRows * Game.canvas.getLineHeight() + 4
								- arrowSize + 2);
			}
		}
		Game.canvas.setFont(savedFont);
	}

	/**
	 * hintText is rewrapped for each wrapped label, so by the time labels[3] is centred its line
	 * count is the one used.
	 */
	void paintHints(Graphics g) {
		hintText.wrapText(labels[0], Game.titleWidth);
		hintText.paint(g, Game.screenWidth / 2 - Game.titleWidth / 2, 20, 1);
		if (!hideHint) {
			Game.canvas.drawString(g, labels[1], 15, Game.screenHeight
					- Game.canvas.getLineHeight(), 4);
		}
		Game.canvas.drawString(g, labels[2], Game.screenWidth - 15, Game.screenHeight
				- Game.canvas.getLineHeight(), 8);
		hintText.wrapText(labels[3], 120);
		hintText.paint(g, Game.screenWidth / 2 - 60, Game.screenHeight / 2 - Game.canvas.getLineHeight()
				* hintText.getLineCount() / 2, 1);
	}

}
