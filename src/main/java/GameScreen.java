/*
 * Runs a menu scene as a state machine keyed by screenState, with screens numbered 0 to 21.
 * setScreen builds a screen's items, disabled flags and labels, update sends input to the handler
 * for the current state, and paint draws the matching view. Handlers move between screens with
 * setScreen, hand off to a PuzzleScreen through Game.show, or leave through Game.exit. Progress
 * data lives in static Game arrays indexed by Game.slot, so the slot is chosen on screen 10 or 12
 * before the screens that read it. init loads the sprites that paint draws.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Scene {

	final int rowCount = 5;
	
	/**
	 * First puzzle index of the group chosen on screen 14 (0, 3, 6, 9 or 12); screen 15 adds it
	 * both to its string ids and to the puzzle index it starts.
	 */
	byte groupOffset = 0;
	/**
	 * Copied from unlockCounters for the chosen group; on screen 15 every item at or above this
	 * index is disabled.
	 */
	byte unlockedCount = 0;
	/**
	 * Only setScreen assigns this, and it reads the old value first to act on the screen being
	 * left.
	 */
	byte screenState = 0;
	byte selectedIndex = 0;
	
	/**
	 * items and itemDisabled are parallel and rebuilt together, because handleMenuInput indexes
	 * itemDisabled with the same selectedIndex that ranges over items.
	 */
	String[] items;
	boolean[] itemDisabled;
	
	Animator animator = new Animator(this);
	
	/**
	 * Cleared and refilled on each drawNameEntry call.
	 */
	StringBuffer letterBuffer = new StringBuffer();
	
	/**
	 * Text line numbers of the four award rows and three rank rows in the stats grid, compared
	 * with scrollOffset to decide which rows are on screen.
	 */
	static final int[] awardRowLines = {0, 2, 4, 6};
	static final int[] levelRowLines = {10, 12, 14};
	
	Sprite graphFrame;
	Sprite[] awardIconFrames;
	SpriteSet awardIcons;
	
	/**
	 * Set by setScreen and by page turns; handleInfoScreen rebuilds and rewraps its text only
	 * while this is true, then clears it.
	 */
	boolean needsRefresh = false;
	
	int lastKey2 = 0;
	
	public String pendingText;

	/**
	 * Every label gets a string before setScreen runs, because screen 0 assigns none of labels 0
	 * to 2.
	 */
	GameScreen(byte screen) {	
		visible = true;
		dirty = true;

		for (int i = 0; i < labels.length; i++) {
			labels[i] = new String();
		}
		
		setScreen(screen);
	}

	/**
	 * Forces a full repaint and a text rebuild for the new screen. The checks on screenState below
	 * must stay before the assignment to it, since they act on leaving screens 7 and 11.
	 */
	void setScreen(byte screen) {
		stateFlag = 1;
		titleText = new TextWrapper(Game.canvas);
		needsRefresh = true;
		
		if (screenState == 7) {
			animator.reset();
		}

		// Leaving the code entry with the HARD code fills all ranks
		if (screenState == 11 &&
			Game.slotNames[Game.slot][0] == 'H' && Game.slotNames[Game.slot][1] == 'A' && Game.slotNames[Game.slot][2] == 'R' && Game.slotNames[Game.slot][3] == 'D') {
			for (int i = 0; i < Game.puzzleLevels[Game.slot].length; i++) {
				Game.puzzleLevels[Game.slot][i] = 4;
			}
		}

		// The same HARD fill also runs in handleNameEntry when the name is committed.
		screenState = screen;
		
		// Each screen opens with the first item selected and no scroll; screen 13 then moves the
		// selection to 1.
		selectedIndex = 0;
		scrollOffset = 0;
		
		Game.canvas.setLightsEnabled(false);
		// Only screens 6, 8, 9 and 19 set label 3 again, so every other screen shows it empty.
		labels[3] = "";
		
		switch (screen) {
		case 0:
			items = languageNames;
			itemDisabled = new boolean[items.length];
			break;
		case 1:
			animator.prepare();

			labels[0] = Game.canvas.getString(2);
			labels[1] = Game.canvas.getString(3);
			labels[2] = Game.canvas.getString(4);
			break;
		case 2:
			// The fifth item, whose text is Animator.extraText, appears only when cartA and cartB
			// are both 1; choosing it (index 4) opens screen 7.
			if (Animator.cartA == 1 &&
				Animator.cartB == 1) {
				items = new String[5];
			} else {
				items = new String[4];
			}

			itemDisabled = new boolean[items.length];

			for (int i = 0; i < 4; i++) {
				items[i] = Game.canvas.getString(67 + i);
			}
			
			if (Animator.cartA == 1 &&
				Animator.cartB == 1) {
				items[items.length - 1] = Animator.extraText;
			}

			labels[0] = Game.canvas.getString(5);
			labels[1] = Game.canvas.getString(6);
			labels[2] = Game.canvas.getString(7);

			Game.unlockTitle = Game.canvas.getString(310);
			Game.bonusUnlockTitle = Game.canvas.getString(311);
			Game.awardTitle = Game.canvas.getString(312);
			
			break;
		case 3:
			items = new String[2];			
			itemDisabled = new boolean[items.length];

			// Item 0 is string 71 followed by " on" or " off" to match the sound state;
			// handleMenuInput rebuilds the same text when it toggles sound.
			for (int i = 0; i < items.length; i++) {
				if (i == 0) {
					if (Game.sound.isEnabled()) {
						items[i] = new StringBuffer(String.valueOf(Game.canvas.getString(71 + i))).append(" on").toString();
					} else {
						items[i] = new StringBuffer(String.valueOf(Game.canvas.getString(71 + i))).append(" off").toString();
					}
				} else {
					items[i] = Game.canvas.getString(71 + i);
				}
			}

			labels[0] = Game.canvas.getString(8);
			labels[1] = Game.canvas.getString(9);
			labels[2] = Game.canvas.getString(10);
			break;
		case 4:			
			labels[0] = Game.canvas.getString(24);
			labels[1] = Game.canvas.getString(25);
			labels[2] = Game.canvas.getString(26);
			break;
		case 5:
			labels[0] = Game.canvas.getString(27);
			labels[1] = Game.canvas.getString(28);
			labels[2] = Game.canvas.getString(29);
			break;
		case 6:
			labels[0] = Game.canvas.getString(20);
			labels[1] = Game.canvas.getString(21);
			labels[2] = Game.canvas.getString(22);
			labels[3] = Game.canvas.getString(23);
			break;
		case 7:
			// The nested call runs while screenState is already 7, so it also resets the animator.
			// The return keeps the rest of this case from overwriting screen 8's labels.
			if (!Animator.hasSave && Animator.cartCount == 1) {
				setScreen((byte) 8);
				return;
			}

			animator.linkIndex = 0;
			animator.subIndex = 0;
			
			if (Animator.saveName == null) {
				labels[0] = Animator.saveText;
			} else {
				animator.loadSave();
				labels[0] = Game.canvas.getString(42);
			}
			
			if (Animator.cartCount == 1) {
				labels[1] = Game.canvas.getString(43);
				labels[2] = Game.canvas.getString(44);
			} else {
				labels[1] = Game.canvas.getString(46);
				labels[2] = Game.canvas.getString(47);
			}
			break;
		case 8:
			labels[0] = "";
			labels[3] = Animator.textA; 
			labels[1] = Game.canvas.getString(49);
			labels[2] = Game.canvas.getString(50);
			break;
		case 9:
			labels[0] = "";
			labels[3] = Animator.textB; 
			labels[1] = Game.canvas.getString(52);
			labels[2] = Game.canvas.getString(53);
			break;
		case 10:
			items = new String[3];
			itemDisabled = new boolean[items.length];

			for (int i = 0; i < items.length; i++) {
				// A slot whose first name byte is 0 is empty and shows string 73 instead; screen
				// 10 leaves such slots selectable, while screen 12 below disables them.
				if (Game.slotNames[i][0] != 0) {
					items[i] = new String(Game.slotNames[i]);
				} else {
					items[i] = new String(Game.canvas.getString(73));
				}
			}

			labels[0] = Game.canvas.getString(11);
			labels[1] = Game.canvas.getString(12);
			labels[2] = Game.canvas.getString(13);
			break;
		case 11:
			// Letter entry works on the chosen slot's own name buffer, which drawNameEntry and
			// handleNameEntry read back.
			Game.startLetterEntry(Game.slotNames[Game.slot]);

			labels[0] = Game.canvas.getString(14);
			labels[1] = Game.canvas.getString(15);
			labels[2] = Game.canvas.getString(16);
			break;
		case 12:
			items = new String[3];
			itemDisabled = new boolean[items.length];

			for (int i = 0; i < items.length; i++) {
				if (Game.slotNames[i][0] != 0) {
					items[i] = new String(Game.slotNames[i]);
				} else {
					items[i] = new String(Game.canvas.getString(73));
					itemDisabled[i] = true;
				}
			}

			labels[0] = Game.canvas.getString(17);
			labels[1] = Game.canvas.getString(18);
			labels[2] = Game.canvas.getString(19);
			break;
		case 13:
			// Flag 20 is cleared and saved before the redirect to screen 20, so that screen shows
			// once each time the flag is set.
			if (Game.unlocks[Game.slot][20]) {
				Game.unlocks[Game.slot][20] = false;
				Game.saveProgress();

				setScreen((byte) 20);
				return;
			}
			selectedIndex = 1;
			items = new String[5];
			itemDisabled = new boolean[items.length];

			// A zero in the last unlockCounters entry disables the last menu item. The code entries in
			// handleNameEntry set this entry to 4.
			if (Game.unlockCounters[Game.slot][Game.unlockCounters[Game.slot].length - 1] == 0) {
				itemDisabled[itemDisabled.length - 1] = true;
			}

			// Row 0 carries no text; paint draws the average score graph in its place.
			items[0] = null;
			for (int i = 1; i < 5; i++) {
				items[i] = Game.canvas.getString(74 + i);
			}
			
			labels[0] = Game.canvas.getString(30);
			labels[1] = Game.canvas.getString(31);
			labels[2] = Game.canvas.getString(32);
			break;
		case 14:
			items = new String[5];
			itemDisabled = new boolean[items.length];

			for (int i = 0; i < 5; i++) {
				// Strings 79 to 83 name the five groups; the stats pages in handleInfoScreen use
				// the same ids as page titles.
				items[i] = Game.canvas.getString(79 + i);
			}
			
			labels[0] = Game.canvas.getString(33);
			labels[1] = Game.canvas.getString(34);
			labels[2] = Game.canvas.getString(35);
			break;
		case 15:
			items = new String[3];
			itemDisabled = new boolean[items.length];

			for (int i = 0; i < items.length; i++) {
				// For example, group 2 has offset 6, so its items are strings 90 to 92 and its
				// puzzles are 6 to 8.
				items[i] = Game.canvas.getString(84 + i + groupOffset);
				
				if (i >= unlockedCount) {
					itemDisabled[i] = true;
				}
			}

			labels[0] = Game.canvas.getString(39);
			labels[1] = Game.canvas.getString(40);
			labels[2] = Game.canvas.getString(41);
			break;
		case 16:
			items = new String[4];
			itemDisabled = new boolean[items.length];

			for (int i = 0; i < items.length; i++) {
				items[i] = Game.canvas.getString(99 + i);
				
				// unlockCounters[slot][5] counts the unlocked entries on this screen. With a value of
				// 2, items 2 and 3 are disabled.
				if (i >= Game.unlockCounters[Game.slot][5]) {
					itemDisabled[i] = true;
				}
			}

			labels[0] = Game.canvas.getString(36);
			labels[1] = Game.canvas.getString(37);
			labels[2] = Game.canvas.getString(38);
			break;
		case 17:
			labels[0] = Game.canvas.getString(54);
			labels[1] = Game.canvas.getString(55);
			labels[2] = Game.canvas.getString(56);
			break;
		// Screens 18 and 21 share these labels and differ only in handleInfoScreen and paint.
		case 18: case 21:
			labels[0] = Game.canvas.getString(57);
			labels[1] = Game.canvas.getString(58);
			labels[2] = Game.canvas.getString(59);
			break;
		case 19:
			labels[0] = Game.canvas.getString(63);
			labels[1] = Game.canvas.getString(65);
			labels[2] = Game.canvas.getString(66);
			labels[3] = Game.canvas.getString(64);
			break;
		case 20:
			labels[0] = Game.canvas.getString(60);
			labels[1] = Game.canvas.getString(61);
			labels[2] = Game.canvas.getString(62);
			break;
		}
	}

	protected void init() {
		// Sprites are loaded in init. areaX, areaY, areaWidth and areaHeight must be set here before any
		// list is drawn.
		Game.headerImage = ResourceLoader.loadSprites(1025)[0];

		backgroundParts = ResourceLoader.loadSprites(3074);
		
		background = ResourceLoader.loadSpriteSet(3072);
		background.setFrames(backgroundParts);
		
		itemIcons = ResourceLoader.loadSprites(3075);

		graphFrame = ResourceLoader.loadSprites(3076)[0];

		if (backgroundParts != null) {
			// Part 2's width gives the left edge, part 0's height the top edge, and part 4's size
			// the list area.
			Game.areaX = backgroundParts[2].width;
			Game.areaY = backgroundParts[0].height;
			Game.areaWidth = backgroundParts[4].width;
			Game.areaHeight = backgroundParts[4].height;
		} else {
			// Without parts the area is derived from the screen: on a 240 by 320 screen it is 192
			// wide, 256 high, starts at x 24, and y is fixed at 18.
			Game.areaWidth = (short)(Game.screenWidth * 80 / 100);
			Game.areaHeight = (short)(Game.screenHeight * 80 / 100);
			Game.areaX = (short)(Game.screenWidth * 10 / 100);
			Game.areaY = 18;
		}
		
		awardIconFrames = ResourceLoader.loadSprites(3077);

		awardIcons = ResourceLoader.loadSpriteSet(3073);
		awardIcons.setFrames(awardIconFrames);

		Game.sound.schedule(0, 0);
	}

	public void release() {}

	/**
	 * When stateFlag is 0 only the overlay is drawn. Otherwise the background is centered on
	 * screen, or the screen is filled with a flat colour if it failed to load.
	 */
	public void paint(Graphics g) {
		
		if (Scene.stateFlag == 0) {
			paintOverlay(g); 
			
			return;
		}

		if (background != null) {
			background.drawFrame(g, 0,
				Game.screenWidth / 2 - background.getFrameBounds(0).getFlipWidth(0) / 2,
				Game.screenHeight / 2 - background.getFrameBounds(0).getFlipHeight(0) / 2, 0);
		} else {
			g.setColor(0x2c458e);
			g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		}

		switch (screenState) {
		// Every list screen draws through paintItems; screen 13 adds the average graph in row 0.
		case 0: case 2: case 3: case 10: case 12: case 13: case 14: case 15: case 16:
			paintItems(g, items, itemDisabled, selectedIndex);

			if (screenState == 13 &&
				graphFrame != null) {
				int centerX = Game.screenWidth / 2;
				
				short graphW = graphFrame.width;
				int graphX = Game.screenWidth / 2 - graphW/ 2;
				
				int graphH = 30;
				if (itemIcons != null) {
					graphH = itemIcons[0].height + 2;
				}
				
				// The factor 0 picks row 0 and centers the graph on its line: with a line height
				// of 16 and graphH 30 this gives listTop + 8 - 15 - 1 = listTop - 8.
				int graphY = Menu.listTop + (graphH + 12) * 0 + Game.canvas.getLineHeight() / 2 - graphH / 2 - 1;
				drawAverageGraph(g, graphX, graphY, graphW, graphH);
			}
			break;
		case 1: case 6: case 8: case 9: case 19:
			drawEmpty(g);
			break;
		case 4: case 5: case 20:
			paintFrame(g, 0);
			break;
		case 7: 
			animator.draw(g);
			break;
		case 11:
			drawNameEntry(g);
			break;
		case 17: case 18: case 21:
			short iconSize = 4;
			if (Game.headerImage != null) {
				iconSize = Game.headerImage.height;
			}

			int gridHeight = Game.canvas.getLineHeight() * Menu.visibleRows;
			gridHeight += Game.canvas.getLineHeight();
			
			short graphW = 0;
			if (graphFrame != null) {
				graphW = graphFrame.width;
			}
			
			// The graph is centered horizontally; with no frame its width is 0.
			int graphX = Game.screenWidth / 2 - graphW/ 2;
			
			short graphH = 25;
			// The graph sits 2 pixels above the bottom of the area, so its top is areaY +
			// areaHeight - 27.
			int graphY = Game.areaY + Game.areaHeight - 2 - graphH;
			
			// Page 0 shows the average graph. Later pages on screens 17 and 21 draw the graph of
			// group firstRow - 1, while screen 18 uses frame 2 and no graph, and the stats grid
			// follows.
			if (firstRow > 0) {
				if (screenState != 18) {
					if (graphFrame != null) {
						drawSeriesGraph(g, firstRow - 1, graphX, graphY, graphW, graphH);
					}

					paintFrame(g, 1);
				} else {
					paintFrame(g, 2);
				}

				drawStatsGrid(g);
			} else {
				paintFrame(g, 1);

				if (graphFrame != null) {
					drawAverageGraph(g, graphX, graphY, graphW, graphH);
				}
			}
			break;
		}

		// The overlay is painted last so it lies over the hints and the screen content.
		paintHints(g);
		
		// stateFlag cycles 1 → 2 → 0. When it is 0, the next paint call only paints the overlay
		// and returns early. Any code that sets stateFlag = 1 forces a full repaint on the
		// following frames.
		Scene.stateFlag = (Scene.stateFlag + 1) % 3;
		
		paintOverlay(g);
	}

	/**
	 * Only A to Z bytes of the six-byte name are drawn, so zero padding is skipped. The caret's x
	 * is the left edge of the centered text plus the width of the characters before the cursor.
	 * For example, text 60 wide on a 240-wide screen starts at 90, and cursor 2 adds the width of
	 * the first two letters.
	 */
	void drawNameEntry(Graphics g) {
		letterBuffer.setLength(0);

		for (int i = 0; i < 6; i++) {
			if (Game.slotNames[Game.slot][i] >= 'A' && 
				Game.slotNames[Game.slot][i] <= 'Z') {
				letterBuffer.append((char) Game.slotNames[Game.slot][i]);
			}
		}
		Game.canvas.drawString(g, letterBuffer, Game.screenWidth / 2,  Game.screenHeight / 2, 1);

		// The buffer's characters are copied into an array because measureChars is given an array,
		// a start and a count.
		char[] rendered = new char[letterBuffer.length()];
		letterBuffer.getChars(0, letterBuffer.length(), rendered, 0);

		int caretX = Game.screenWidth / 2 - Game.canvas.measureWidth(letterBuffer) / 2 +
			Game.canvas.measureChars(rendered, 0, Game.getCursor());

		Game.canvas.drawChar(g, '_', caretX, Game.screenHeight / 2, 0);
	}
	
	void drawEmpty(Graphics g) {
	}

	void drawStatsGrid(Graphics g) {
		Sprite[] oldIcons = Game.canvas.getFont();

		Game.canvas.setFont(Game.dialogFont);
			
		for (int i = 0; i < 4; i++) {
			if (awardRowLines[i] >= scrollOffset &&
				awardRowLines[i] < scrollOffset + Menu.visibleRows) {

				for (int k = 0; k < 3; k++) {
					// awards holds 4 flags per entry, and entries come 3 per page. For example,
					// firstRow 2, k 1, i 3 gives index ((1*3)+1)*4+3 = 19.
					if (Game.awards[Game.slot][((firstRow - 1) * 3 + k) * 4 + i]) {
						// The frame index is the entry number. Icons line up to the left of screen
						// center + 60: k 2 ends one icon width short of it, and k 0 starts three
						// widths before it.
						awardIcons.drawFrame(g, (firstRow - 1) * 3 + k,
							Game.screenWidth / 2 + 60 - (3 - k) * awardIcons.getFrameBounds(0).getFlipWidth(0),
							Menu.titleY + (awardRowLines[i] - scrollOffset) * Game.canvas.getLineHeight(),
							0);
					}
				}
			}

			// i must stay below 3 because levelRowLines has only three entries.
			if ((i < 3) && 
				levelRowLines[i] >= scrollOffset &&
				levelRowLines[i] < scrollOffset + Menu.visibleRows) {
				for (int k = 0; k < 5; k++) {
					int pipIndex = 0;

					// Five pip sprites are drawn per rank. Positions up to and including the
					// rank value use sprite 1, the rest use sprite 0. For example, rank 2 fills
					// positions 0..2. A rank of 4, as set by the HARD code, fills all five.
					if (Game.puzzleLevels[Game.slot][(firstRow - 1) * 3 + i] >= k) {
						pipIndex = 1;
					}
					// Pips start 60 pixels left of center and step by the width of pip sprite 1.
					Game.pipSprites[pipIndex].drawFrame(g,
						Game.screenWidth / 2 - 60 + Game.pipSprites[1].width * k, Menu.titleY + (levelRowLines[i] - scrollOffset) * Game.canvas.getLineHeight(),
						0);
				}
			}
		}
					
		Game.canvas.setFont(oldIcons);
	}

	void drawAverageGraph(Graphics g, int x, int y, int w, int h) {
		// The last argument is how far the frame is taller than h, or 0 when it is not.
		graphFrame.drawAdjusted(g, x, y, 0, 0, 0, 0, ((graphFrame.height - h > 0) ? graphFrame.height - h : 0));
		g.setColor(0xff0000);

		// averages[k] sums scores[i*5+k] over i. Each column is divided by 5 before it is used as
		// a line end point, so column 0 must be divided before the loop.
		int[] averages = new int[5];
		for (int i = 0; i < 5; i++) {
			for (int k = 0; k < 5; k++) {					
				averages[k] += Game.scores[Game.slot][i * 5 + k];
			}
		}

		averages[0] /= 5;

		for (int i = 1; i < averages.length; i++) {
			averages[i] /= 5;

			// A score of 200 reaches the full height h. For example, with h 30 an average of 100
			// maps to y + 30 - 15 - 1 = y + 14; anything above the top is clamped to y.
			int fromY = y + h - averages[i - 1] * h / 200 - 1;
			int toY = y + h - averages[i] * h / 200 - 1;

			// The five points are spaced w / 4 apart, so a w of 100 puts them at x, x + 25 and so
			// on up to x + 100.
			g.drawLine(x + (i - 1) * ((w) / (averages.length - 1)), (fromY < y) ? y : fromY, x + (i) * ((w) / (averages.length  - 1)), (toY < y) ? y : toY);
		}
	}

	/**
	 * Plots the five scores of one group with the same scaling as drawAverageGraph. Each group 0
	 * to 4 gets its own colour; any other group keeps red.
	 */
	void drawSeriesGraph(Graphics g, int group, int x, int y, int w, int h) {
		graphFrame.drawAdjusted(g, x, y, 0, 0, 0, 0, ((graphFrame.height - h > 0) ? graphFrame.height - h : 0));

		g.setColor(0xff0000);

		switch (group) {
		case 0:
			g.setColor(0xff0000);
			break;
		case 1:
			g.setColor(0x0000ff);
			break;
		case 2:
			g.setColor(0xff00ff);
			break;
		case 3:
			g.setColor(0x00ff00);
			break;
		case 4:
			g.setColor(0x00ffff);
			break;
		}

		for (int i = 1; i < 5; i++) {
			int fromY = y + h - Game.scores[Game.slot][group * 5 + i - 1] * h / 200 - 1;
			int toY = y + h - Game.scores[Game.slot][group * 5 + i] * h / 200 - 1;

			g.drawLine(x + (i - 1) * (w / 4), (fromY < y) ? y : fromY, x + (i) * (w / 4), (toY < y) ? y : toY);
		}
	}
	
	/**
	 * Screen 0 falls through into the menu handler after setting its labels, so selectLabels must
	 * have an entry for every language item.
	 */
	protected void update() {
		switch (screenState) {
		case 0:
			labels[0] = " ";
			labels[1] = selectLabels[selectedIndex];
			labels[2] = " ";
		case 2:	case 3: case 10: case 12: case 13: case 14: case 15: case 16:
			handleMenuInput();
			break;
		case 1: case 6: case 8: case 9: case 19:
			handleDialogInput();
			break;
		case 4: case 5: case 17: case 18: case 20: case 21:
			handleInfoScreen();
			break;
		case 7:
			animator.update();
			break;
		case 11:
			handleNameEntry();
			break;
		}
	}

	/**
	 * stateFlag is set on every call, so the entry screen repaints each frame. Confirm is offered
	 * only once the first letter is A to Z. Confirming commits the letter, applies the codes,
	 * saves and opens screen 13. Back clears all six name bytes and returns to screen 10.
	 */
	void handleNameEntry() {
		stateFlag = 1;

		if (Game.slotNames[Game.slot][0] >= 'A' && 
			Game.slotNames[Game.slot][0] <= 'Z') {
			labels[1] = Game.canvas.getString(15);

			if (Game.canvas.isPressed((byte) 27) ||
				Game.canvas.isPressed((byte) 8)) {
				Game.commitLetter();

				// EASY and HARD codes unlock all levels and fill in random scores
				if ((Game.slotNames[Game.slot][0] == 'E' && Game.slotNames[Game.slot][1] == 'A' && Game.slotNames[Game.slot][2] == 'S' && Game.slotNames[Game.slot][3] == 'Y') ||
					(Game.slotNames[Game.slot][0] == 'H' && Game.slotNames[Game.slot][1] == 'A' && Game.slotNames[Game.slot][2] == 'R' && Game.slotNames[Game.slot][3] == 'D')) {
					// Every counter but the last becomes 3, which enables all three puzzles of
					// each group on screen 15.
					for (int i = 0; i < Game.unlockCounters[Game.slot].length - 1; i++) {
						Game.unlockCounters[Game.slot][i] = 3;
					}

					if (Game.slotNames[Game.slot][0] == 'H' && Game.slotNames[Game.slot][1] == 'A' && Game.slotNames[Game.slot][2] == 'R' && Game.slotNames[Game.slot][3] == 'D') {
						for (int i = 0; i < Game.puzzleLevels[Game.slot].length; i++) {
							Game.puzzleLevels[Game.slot][i] = 4;
						}
					}

					Game.unlockCounters[Game.slot][Game.unlockCounters[Game.slot].length - 1] = 4;

					// Scores of the current slot are overwritten here: random values below 200 for
					// the codes, zeros otherwise.
					for (int i = Game.slot; i <= Game.slot; i++) {
						for (int j = 0; j < 5; j++) {
							for (int k = 0; k < 5; k++) {
								Game.scores[i][j * 5 + k] = (short) Game.randomInt(200);
							}
						}
					}
				} else {
					for (int i = Game.slot; i <= Game.slot; i++) {
						for (int j = 0; j < 5; j++) {
							for (int k = 0; k < 5; k++) {
								Game.scores[i][j * 5 + k] = 0;
							}
						}
					}
				}

				// Saves before leaving, so the name and any code effects persist.
				Game.saveProgress();
				setScreen((byte) 13);
			}
		} else {
			labels[1] = "";
		}
	
		if (Game.canvas.isPressed((byte) 29)) {			
			for (int i = 0; i < 6; i++) {
				Game.slotNames[Game.slot][i] = 0;
			}
			setScreen((byte) 10);
		} else if (Game.canvas.isPressed((byte) 27) ||
				 Game.canvas.isPressed((byte) 8)) {
		} else  {
			// Runs on every frame without a back or confirm press.
			Game.resetInput();
		}
	}

	/**
	 * Uses the dialog font while wrapping and restores the caller's font at the end. It rebuilds
	 * the page text only when needsRefresh is set, then scrolls with held keys, turns pages with
	 * pressed keys, handles back and confirm, and sets the four arrows.
	 */
	void handleInfoScreen() {
		Sprite[] oldIcons = Game.canvas.getFont();
		Game.canvas.setFont(Game.dialogFont);

		if (needsRefresh) {
			switch (screenState) {
			case 4: case 20:			
				StringBuffer buf = new StringBuffer();
				
				// Screens 4 and 20 have seven pages: page 0 is string 103, page 1 is strings 119
				// to 124, and pages 2 to 6 show three strings each from 104, so page 6 shows 116
				// to 118.
				if (firstRow == 0) {
					buf.append(Game.canvas.getString(103));
				} else if (firstRow == 1) {
					final int textsPerPage = 6;
					
					for (int i = 0; i < textsPerPage; i++) {
						buf.append(Game.canvas.getString(119 + i));
						buf.append("\n\n");
					}
				} else {
					final int textsPerPage = 3;

					for (int i = 0; i < textsPerPage; i++) {
						buf.append(Game.canvas.getString(104 + (firstRow - 2) * textsPerPage + i));
						buf.append("\n\n");
					}
				}
				title = buf.toString();
				break;
			case 5:
				// The single page is string 125 passed through replaceChar with 'v' and the
				// MIDlet-Version application property.
				title = new String(Game.canvas.getString(125 + firstRow));

				title = new String(replaceChar(title, 'v', Game.midlet.getAppProperty("MIDlet-Version")));
				break;
			case 17: case 18: case 21:
				if (firstRow == 0) {
					labels[0] = new String("Test & Bonus");

					// The score is the integer mean of the fifth score of each group. For example,
					// 150, 100, 50, 0 and 0 sum to 300 and give 60.
					int totalScore = 0;
					for (int k = 0; k < 5; k++) {
						totalScore += Game.scores[Game.slot][k * 5 + 4];
					}

					totalScore /= 5;

					buf = new StringBuffer(new StringBuffer("MGI: ").append(totalScore).append('\n').toString());

					if (screenState != 21) {
						// Screens 17 and 18 then list one line per unlocked bonus, using the count
						// in unlockCounters[slot][5].
						for (int i = 0; i < Game.unlockCounters[Game.slot][5]; i++) {
							buf.append(new StringBuffer(String.valueOf(Game.canvas.getString(99 + i))).append(": ").append(Game.bonusScores[Game.slot][i]).append('\n').toString());
						}
					}

					title = buf.toString();
				} else {
					// Page p shows group p - 1: its name (string 79 + p - 1), four lines from
					// strings 126 to 129, then its three puzzle names. For example, page 2 lists
					// strings 87 to 89.
					labels[0] = new String(Game.canvas.getString(79 + (firstRow - 1)));

					buf = new StringBuffer();

					for (int i = 0; i < 4; i++) {
						buf.append(new StringBuffer(String.valueOf(Game.canvas.getString(126 + i))).append('\n').toString());
					}

					final int textsPerPage = 3;
					for (int i = 0; i < textsPerPage; i++) {
						buf.append(new StringBuffer("\n").append(Game.canvas.getString(84 + (firstRow - 1) * textsPerPage + i)).append('\n').toString());
					}
					title = buf.toString();
				}
				break;
			}

			needsRefresh = false;

			if (screenState == 17 || screenState == 18 || screenState == 21) {
				// The stats screens wrap at 100 and add one line; the others wrap at 120.
				lineCount = titleText.wrapText(title, 100) + 1;
			} else {
				lineCount = titleText.wrapText(title, 120);
			}
		}
		
		// Screen 18 keeps a count of 0 and has no paging; the key handling below also skips page
		// turns for it.
		int pageCount = 0;
		switch (screenState) {
		case 4: case 20:
			pageCount = 7;
			break;
		case 5:
			pageCount = 1;
			break;
		case 17: case 21:
			pageCount = 6;
			break;
		}
		
		// Scrolling checks held keys, so it repeats while a key stays down. The offset stays
		// between 0 and lineCount - visibleRows: with 12 lines and 8 visible rows it runs from 0
		// to 4.
		if ((Game.canvas.isHeld((byte) 1) || Game.canvas.isHeld((byte) 18)) &&
			scrollOffset > 0) {
			scrollOffset--;
			stateFlag = 1;
		} else if ((Game.canvas.isHeld((byte) 6) || Game.canvas.isHeld((byte) 24)) &&
				   scrollOffset < lineCount - Menu.visibleRows) {
			scrollOffset++;
			stateFlag = 1;
		}
				
		if (screenState != 18) {
			if ((Game.canvas.isPressed((byte) 2) || Game.canvas.isPressed((byte) 20)) &&
				firstRow > 0) {
				scrollOffset = 0;
				firstRow--;
				stateFlag = 1;

				needsRefresh = true;
			} else if ((Game.canvas.isPressed((byte) 5) || Game.canvas.isPressed((byte) 22)) &&
					   firstRow < pageCount - 1) {
				scrollOffset = 0;
				firstRow++;
				stateFlag = 1;

				needsRefresh = true;
			}
					
			// Back is ignored on screens 20 and 21, which are left only through the confirm keys
			// below.
			if (Game.canvas.isPressed((byte) 29) && screenState != 20
					&& screenState != 21) {
				scrollOffset = 0;
				firstRow = 0;
				
				switch (screenState) {
				case 4: case 5:
					setScreen((byte) 2);
					break;
				case 17:
					setScreen((byte) 13);
					break;
				}
			}
		}

		if ((screenState == 18 || screenState == 20 || screenState == 21) &&
			(Game.canvas.isPressed((byte) 27) ||
			 Game.canvas.isPressed((byte) 8) ||
			 Game.canvas.isPressed((byte) 21))) {
			firstRow = 0;
			setScreen((byte) 13);
		}
				
		// Arrows 0 and 1 show that more pages exist and never appear on screen 18; arrows 2 and 3
		// show that more lines exist above or below.
		if (firstRow > 0 &&
			screenState != 18) {
			arrowVisible[0] = true;
		} else {
			arrowVisible[0] = false;
		}

		if (firstRow < pageCount - 1 && 
			screenState != 18) {
			arrowVisible[1] = true;
		} else {
			arrowVisible[1] = false;
		}

		if (scrollOffset > 0) {
			arrowVisible[2] = true;
		} else {
			arrowVisible[2] = false;
		}

		if (scrollOffset < lineCount - Menu.visibleRows) {
			arrowVisible[3] = true;
		} else {
			arrowVisible[3] = false;
		}
		
		Game.canvas.setFont(oldIcons);
	}

	/**
	 * Label 1 is emptied on a disabled item and otherwise shows the screen's confirm text. Up and
	 * down move within the item bounds, confirm does nothing on a disabled item, and back moves
	 * each screen to its parent.
	 */
	void handleMenuInput() {
		if (itemDisabled[selectedIndex]) {
			labels[1] = "";
		} else {
			switch (screenState) {
			case 12:
				labels[1] = Game.canvas.getString(18);
				break;
			case 13:
				labels[1] = Game.canvas.getString(31);
				break;
			case 15: 
				labels[1] = Game.canvas.getString(40);
				break;
			case 16:
				labels[1] = Game.canvas.getString(37);
				break;
			}
		}

		// Item 0 of screen 13 is the graph, so selection stops at 1 there
		if ((Game.canvas.isPressed((byte) 1) || Game.canvas.isPressed((byte) 18)) &&
			(selectedIndex > 0 && screenState != 13 || selectedIndex > 1 && screenState == 13)  ) {
			selectedIndex--;

			stateFlag = 1;
		} else if ((Game.canvas.isPressed((byte) 6) || Game.canvas.isPressed((byte) 24)) &&
				   selectedIndex < items.length - 1) {
			selectedIndex++;

			stateFlag = 1;
		} else if ((Game.canvas.isPressed((byte) 8) ||
					Game.canvas.isPressed((byte) 27) ||
					Game.canvas.isPressed((byte) 21)) &&
				   !itemDisabled[selectedIndex]) {
			switch (screenState) {
			case 0:
				// Each language index maps to a fixed resource id that is loaded before screen 1
				// opens; an index past 5 keeps the previous id.
				switch (selectedIndex) {
				case 0:
					Game.languageId = 33792;
					break;
				case 1:
					Game.languageId = 33793;
					break;
				case 2:
					Game.languageId = 33795;
					break;
				case 3:
					Game.languageId = 33794;
					break;
				case 4:
					Game.languageId = 33797;
					break;
				case 5:
					Game.languageId = 33796;
					break;
				}

				Game.canvas.loadStrings(Game.languageId);
				setScreen((byte) 1);

				break;
			case 2:
				switch (selectedIndex) {
				case 0:
					setScreen((byte) 10);
					break;
				case 1:
					setScreen((byte) 3);
					break;
				case 2:
					setScreen((byte) 4);
					break;
				case 3:
					setScreen((byte) 5);
					break;
				case 4:
					setScreen((byte) 7);
					break;
				}

				break;
			case 10: 
				// The chosen slot becomes current here: a named slot opens screen 13, and an empty
				// one opens name entry.
				Game.slot = selectedIndex;

				if (Game.slotNames[selectedIndex][0] != 0) {
					setScreen((byte) 13);
				} else {
					setScreen((byte) 11);
				}
				break;
			case 12:
				Game.slot = selectedIndex;
				setScreen((byte) 19);
				break;
			case 3:
				switch (selectedIndex) {
				case 0:
					stateFlag = 1;

					// Toggling rewrites the item text in place and sets stateFlag so the new text
					// is drawn.
					if (Game.sound.isEnabled()) {
						Game.sound.setEnabled(false);
						items[selectedIndex] = new StringBuffer(String.valueOf(Game.canvas.getString(71 + selectedIndex))).append(" off").toString();
					} else {
						Game.sound.setEnabled(true);
						Game.sound.schedule(0, 0);
						items[selectedIndex] = new StringBuffer(String.valueOf(Game.canvas.getString(71 + selectedIndex))).append(" on").toString();
					}
					break;
				case 1:
					setScreen((byte) 12);
					break;
				}
				break;
			case 14:
				switch (selectedIndex) {
				case 0:
					groupOffset = 0;
					// Group n starts at puzzle 3 * n and takes its unlocked count from
					// unlockCounters[slot][n].
					unlockedCount = (byte) Game.unlockCounters[Game.slot][0];
					break;
				case 1:
					groupOffset = 3;
					unlockedCount = (byte) Game.unlockCounters[Game.slot][1];
					break;
				case 2:
					groupOffset = 6;
					unlockedCount = (byte) Game.unlockCounters[Game.slot][2];
					break;
				case 3:
					groupOffset = 9;
					unlockedCount = (byte) Game.unlockCounters[Game.slot][3];
					break;
				case 4:
					groupOffset = 12;
					unlockedCount = (byte) Game.unlockCounters[Game.slot][4];
					break;
				}
				setScreen((byte) 15);
				break;				
			case 15:
				// Group puzzles use indexes 0 to 14; index 15 belongs to screen 13's first item,
				// and the bonus puzzles on screen 16 use 16 to 19.
				Game.show(new PuzzleScreen((byte)(selectedIndex + groupOffset)));
				break;
			case 16:
				switch (selectedIndex) {
				case 0:
					Game.show(new PuzzleScreen((short)16));
					break;
				case 1:
					Game.show(new PuzzleScreen((short)17));
					break;
				case 2:
					Game.show(new PuzzleScreen((short)18));
					break;
				case 3:
					Game.show(new PuzzleScreen((short)19));
					break;
				}
				break;
			case 13:
				switch (selectedIndex) {
				case 1:
					Game.show(new PuzzleScreen((short) 15));
					break;
				case 2:
					setScreen((byte) 14);
					break;
				case 3:
					setScreen((byte) 17);
					break;
				case 4:
					setScreen((byte) 16);
					break;
				}
				break;
			}
		} else if (Game.canvas.isPressed((byte) 29)) {
			switch (screenState) {
			case 15:
				setScreen((byte) 14);
				break;
			case 14: case 16:
				setScreen((byte) 13);
				break;
			case 2:
				setScreen((byte) 6);
				break;
			case 3: case 10:
				setScreen((byte) 2);
				break;
			case 12:
				setScreen((byte) 3);
				break;
			case 13:
				setScreen((byte) 10);
				break;
			}
		}
	}

	/**
	 * Confirm and back lead out of each dialog screen. The Animator cart and link values decide
	 * whether the target is screen 7, 2 or 9, or whether the scene exits.
	 */
	void handleDialogInput() {
		if (Game.canvas.isPressed((byte) 8) ||
			Game.canvas.isPressed((byte) 27) ||
			Game.canvas.isPressed((byte) 21)) {
			switch (screenState) {
			case 1:
				Game.sound.setEnabled(true);
				Game.sound.schedule(0, 0);

				if (Animator.cartA == 1 &&
					Animator.cartB == 0) {
					setScreen((byte) 7);
				} else {
					setScreen((byte) 2);
				}
				break;
			case 6:
				if (Animator.cartA == 1 &&
					Animator.cartB == 2) {
					setScreen((byte) 7);
				} else {
					// Leaves the scene through Game.exit instead of switching to another screen.
					Game.exit();
				}
				break;
			case 9:
				// Opens the URL for the animator's current link index, then exits the scene.
				Game.canvas.openUrl(Animator.urls[animator.linkIndex]);
				Game.exit();
				break;
			case 8:
				if (Animator.cartB == 2) {
					Game.canvas.openUrl(Animator.urls[animator.linkIndex]);
					Game.exit();
				} else if (Animator.linkCount == 0) {
					Game.canvas.openUrl(Animator.urls[animator.linkIndex]);
					setScreen((byte) 2);
				} else if (Animator.cartB == 1 ||
						   Animator.cartB == 0) {
					setScreen((byte) 9);
				} else {
					Game.exit();
				}
				break;
			case 19:
				Scene.stateFlag = 1;

				// The cleared slot is saved before screen 12 rebuilds its list from the slot
				// names.
				Game.clearSlot(Game.slot);
				Game.saveProgress();

				setScreen((byte) 12);
				break;
			}
		} else if (Game.canvas.isPressed((byte) 29)) {
			switch (screenState) {
			case 6:
				setScreen((byte) 2);
				break;
			case 1:
				if (Animator.cartA == 1 &&
					Animator.cartB == 0) {
					setScreen((byte) 7);
				} else {
					setScreen((byte) 2);
				}
				break;
			case 9:
				setScreen((byte) 2);
				break;
			case 8:
				if (Animator.cartB == 1 ||
					Animator.cartB == 0) {
					setScreen((byte) 2);
				} else {
					Game.exit();
				}
				break;
			case 19:
				setScreen((byte) 12);
				break;
			}
		}
	}
}
