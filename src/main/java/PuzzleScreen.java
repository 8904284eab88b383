/*
 * Runs one timed puzzle screen with twenty puzzle modes, numbered 0 to 19. It keeps the working
 * state of every mode in the shared values and cells arrays. init or setState loads a mode's
 * sprites and sizes cells; nextRound builds each round from the current level; update handles one
 * frame of input for the mode; paint draws from the same state. Most modes share one protocol on
 * values[1]: -1 waits for an answer, a positive count holds the verdict for that many frames, and
 * 0 starts the next round. advance and retreat score each answer and move levelTrend, which
 * nextRound turns into level changes. The 90-second clock in elapsed ends a round, and at that
 * point levels, awards and unlocks are saved.
 */
import javax.microedition.lcdui.Graphics;

public class PuzzleScreen extends Scene {
    /** Current puzzle mode */
	short mode=0;
	/**
	 * Set by the constructor from the puzzle number: 0 below 15, 1 for 15, 2 for 16 and 3 for 17
	 * to 19. Stage 3 runs with no clock and no level changes. In stage 2 nextRound switches to a
	 * random puzzle every round, and in stage 1 it moves from one puzzle group to the next at
	 * time-up.
	 */
	short stage=0;
    /** Current level */
	short level=1;
	/**
	 * Incremented only by advance, while answerCount is also incremented by retreat. When the two
	 * are equal at the end of the clock, the no-mistake awards are granted. The bonus games store
	 * correctCount as their outcome when they end, and paint shows both counts as "correct /
	 * answered".
	 */
	short correctCount=0;
	short answerCount=0;
	/**
	 * When this is null, paint does not use backgroundSprite. It fills the screen with a flat
	 * colour and outlines the play area instead, and the partial repaint fills only the strip
	 * above areaY.
	 */
	Sprite[] backgroundFrames;
	SpriteSet backgroundSprite;
    /** Collection of images for current puzzle's game components */
	Sprite[][] imageSets;
    /**
     * Given to the Effect that mode 1 creates at the movable point on a right answer. update turns
     * that effect off again just before the next round.
     */
    Sprite flashSprite;
    /** Collection of sprite sets for current puzzle's animations */
	SpriteSet[] animations;
    /** Sprites placed on the board */
    ToneVoice[] actors;
    /** Current effect */
	Effect effect;
    /** Font sprites used while the grid puzzles are updated */
	Sprite[] gridFont=Game.selectedFont;

    /** Presentation phase, used while the screen is presenting */
	short phase=0;
	/**
	 * Scratch text shared by several modes. Mode 7 keeps the name of the item to find in it
	 * between frames. Mode 1 builds its distance verdict in it, mode 2 each lever caption, mode 12
	 * each value label, and mode 18 the typed capitals. Each user clears it before writing.
	 */
	StringBuffer textBuffer=new StringBuffer();

    /** Puzzle state: letter flags and working values */
	byte[] letters=new byte[8];
	int bufLen = 0;

	/**
	 * General working registers of the current mode. setState zeroes indices 1 and up, and
	 * values[0], the score, is kept. Index 1 is the answer-hold counter in most modes. The other
	 * indices change meaning per mode: cursor column and row in 2 and 3 for the grid modes, the
	 * typed answer in 5 for modes 4, 5 and 9, and the movable point in 15 and 16 for mode 1.
	 */
	short[] values=new short[20];
	/**
	 * Highlighted pause-menu entry. setPhase does not reset it, so reopening the menu keeps the
	 * last position. handleSelection keeps it within 0..3.
	 */
	short selectedIndex=0;
    /** Miscellaneous parameters */
	static short boardSize=5;
	/**
	 * init sets this to the play-area height less three text lines. Mode 1 keeps its figure points
	 * and the movable point between 0 and boxTop, and its wrapped instruction text is painted
	 * starting at boxTop.
	 */
	static short boxTop=0;
	/**
	 * Although the array is final, mode 2's paint rewrites its entries with each lever's centre x.
	 * With two levers only slots 0 and 2 are written, which places them at one and three quarters
	 * of the width.
	 */
	static final short[] columnX={49,78,108};
	/**
	 * Lever top y for each slot, rewritten by mode 2's paint as the area bottom less the lever
	 * picture height less 2.
	 */
	static final short[] rowY={124,124,124};
	/**
	 * Fill colours for mode 7's three answer swatches, indexed by option number. They are used
	 * only when imageSets[2] has no swatch pictures.
	 */
	static final int[] colorTable={0x512BA9,0xB81E77,0xFCFD2E};
	/**
	 * Mode 11's placement order: one [column, row] pair per chart item. nextRound sizes it to the
	 * item count and marks each slot free with -1 in entry 0. Placing a cell fills the first free
	 * slot, and undo clears the last filled one.
	 */
	static short[][] chain;
	/**
	 * init sets this to a sixth of the play-area height. Mode 12 paints its six rows of values at
	 * this spacing, starting at labelY.
	 */
	static short rowHeight=1;
	static short labelY=0;
	/**
	 * Side in pixels of a mode 13 colour square. Squares are 2 pixels apart, so a row of n spans
	 * n*10+2*(n-1) pixels; three columns span 34.
	 */
	static short colorTileSize=10;
	/**
	 * Frame indices in imageSets[1] for mode 13's two rule markers. paint sets them to 6 and 7, or
	 * to 0 and 1 when the set has only two frames. update reads inkMarkerFrame for the pointer, so
	 * it uses whatever the latest paint stored.
	 */
	static short wordMarkerFrame,inkMarkerFrame;
	/**
	 * Stride of the mode 6 cell index. It is copied from boardSize once, when the class loads.
	 * Nothing here assigns it afterwards, so it stays 5 even while setState makes boardSize 10 for
	 * mode 19.
	 */
	static short activeGridSize=boardSize;
	/**
	 * nextRound compares |levelTrend| with the entry for the mode and moves the level once it is
	 * strictly greater. Mode 3's entry is 11, so mode 3 needs a net margin of 12 right answers
	 * over wrong ones before the level rises. Fifteen entries cover modes 0 to 14 only; stage 3
	 * skips this test.
	 */
	final static short[] levelThresholds = { 3, 13, 14, 11, 4, 13, 5, 4, 8, 13, 20, 4, 7, 4, 4 };

	/**
	 * drawBoard lifts each stacked layer of mode 9 by this many pixels, and drawBlock uses it as
	 * the depth of both side faces.
	 */
	static short layerHeight = 5; // 블록 한 층의 높이
	static short blockSize = 6; // tileHeight 4 and tileWidth 8 draw the 2:1 isometric tile
	/**
	 * Integer arithmetic gives 6*75/100 = 450/100 = 4. drawBlock uses half of it, 2 pixels, as the
	 * vertical rise of each edge of the top diamond.
	 */
	static short tileHeight = (short)(blockSize * 75 / 100); // 배치도판 입체적으로 만드는 옆길의 길이
	/**
	 * This is twice the horizontal leg of a right triangle with hypotenuse layerHeight and vertical
	 * leg tileHeight/2. The expression under the root must stay non-negative, so tileHeight/2 must
	 * not exceed layerHeight.
	 */
	static short tileWidth = (short)(2 * Game.sqrt(layerHeight*layerHeight - tileHeight/2 * (tileHeight/2))); // 배치도판 입체적으로 나타낸 것의 너비
	
	
	/**
	 * drawBoard recomputes these on each call. centerY is raised by half of 5*tileHeight, the full
	 * depth of the 5x5 diamond: the farthest tile starts 8*(tileHeight/2) lower and is tileHeight
	 * deep. The diamond is therefore centred vertically.
	 */
	static int centerX, centerY; // 배치 그림판 출력위치

	/**
	 * Net count of right answers minus wrong ones since the level last moved. advance adds 1,
	 * retreat subtracts 1, and setState and every level change reset it to 0.
	 */
	short levelTrend = 0;
	/**
	 * Highest streak reached this round. A value of 5 or more at the end of the clock grants award
	 * slot mode*4.
	 */
	short bestStreak = 0;
	short streak = 0;
	
    /**
     * Pause-adjusted clock bookkeeping: elapsed is measured from roundStart with the paused time in
     * offsetTime removed.
     */
  // Timing.
  long roundStart = 0;
	long elapsed=0;
  long lastElapsed = 0;
  long offsetTime = 0;
  /**
   * Set when phase 4 begins. present measures the countdown against it, with 2000 and 3000 as the
   * points where the label changes and the countdown ends.
   */
  long countdownStart = 0;
  long countdownElapsed = 0;
	/**
	 * Recorded by each of the three start methods. onStop adds Game.now minus this value to
	 * offsetTime, so the time spent in a menu or countdown is taken out of elapsed.
	 */
	long pauseStart = 0L;

    /** Per-cell puzzle data */
	int[][] cells;

    /** Index of the selected cell */
    int index;

    /** Whether the cursor is drawn */
    boolean drawCursor = true;

	/**
	 * setPhase(0) fills these from texts 151 to 154. Entry 1 also carries a " on" or " off" suffix
	 * for the sound state, rebuilt whenever sound is toggled.
	 */
	String[] pauseItems=new String[4];
	/**
	 * Passed with the items to paintItems. No entry is ever set to true here, so every menu item
	 * stays selectable.
	 */
	boolean[] pauseItemDisabled=new boolean[pauseItems.length];
  /**
   * buildHelpText rebuilds this on every frame of phases 1 and 3, wraps it and measures its line
   * count for scrolling.
   */
  StringBuffer text;

	/**
	 * nextRound wraps mode 1's instruction, text 160 plus the figure type, to the screen width.
	 * paint draws it from boxTop down.
	 */
	TextWrapper messageBox=new TextWrapper (Game.canvas);
    /** Counter that runs up to 30 updates once started */
	int flashTimer=0;
	/**
	 * Drawn at the screen centre while flashTimer is above 0, which happens for 30 frames after
	 * each level rise.
	 */
	Sprite levelUpSprite;
	/**
	 * drawResult draws frame 0 or 1 at the bottom centre while a verdict is held. When the set is
	 * null it draws text 134 or 135 instead.
	 */
	Sprite[] verdictSprites;	            // [0:성공|1:실패]
    StringBuffer verdictText = new StringBuffer();
    /**
     * Scores of the five puzzle groups in one test run (stage 1), indexed by mode/3. When the last
     * group ends, nextRound appends them to the five-entry rows of Game.scores.
     */
    short[] history = new short[5];

	/**
	 * drawResult recomputes this on every paint. It is true only while a verdict is held, or a
	 * mode 8/17 animation hides the cursor, and the scene is not running a presentation phase.
	 */
	boolean canContinue=false;
	// Box that the cursor is drawn around: x, y, width, height.
	short[] pointer=new short[4];
	// Mode 19 pictures, 10 rows of 10 cells each (1 filled); picture p starts at row p*10.
	static final byte[][] sequences={
		// heart
		{0,1,1,0,0,0,1,1,0,0},
		{1,1,1,1,0,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,1,1},
		{1,1,1,1,1,1,1,1,1,1},
		{1,1,1,1,1,1,1,1,1,1},
		{0,1,1,1,1,1,1,1,1,0},
		{0,0,1,1,1,1,1,1,0,0},
		{0,0,0,1,1,1,1,0,0,0},
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		// house
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,1,1,1,1,0,0,0},
		{0,0,1,1,1,1,1,1,0,0},
		{0,1,1,1,1,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,1,1},
		{0,1,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,1,0},
		{0,1,0,0,0,0,0,0,1,0},
		{0,1,1,1,1,1,1,1,1,0},
		// face
		{0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		{0,0,1,1,0,0,1,1,0,0},
		{0,0,1,1,0,0,1,1,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		{1,1,0,0,0,0,0,0,1,1},
		{0,1,1,1,1,1,1,1,1,0},
		{0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		// arrow
		{0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,0,1,1,1,0,0,0},
		{1,1,1,1,1,1,1,1,0,0},
		{1,1,1,1,1,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,0,0},
		{0,0,0,0,1,1,1,0,0,0},
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0},
		// tree
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,1,1,1,1,0,0,0},
		{0,0,1,1,1,1,1,1,0,0},
		{0,0,0,1,1,1,1,0,0,0},
		{0,0,1,1,1,1,1,1,0,0},
		{0,1,1,1,1,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,1,1},
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,0,1,1,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0}
	};

	// Puzzle numbers 0..14 train one puzzle, 15 is the test, 16 the marathon and 17..19 the bonus games.
	PuzzleScreen(short n) {
		mode=n;
		// Example: n=4 gives stage 0, n=15 gives 1, n=16 gives 2, and 17, 18 or 19 all give 3.
		stage=(short)(n<15 ? 0 : n<17 ? n-14 : 3);
	}

	/**
	 * Loads the sprites shared by all modes and sets the layout values used by modes 1 and 12. It
	 * then starts the round clock. Modes 15 and 16 open their instructions (page mode+1) and
	 * choose a real puzzle later in update; any other mode is loaded at once through setState.
	 */
	protected void init() {
		// Pack 19 holds the sprites every puzzle shares.
		backgroundSprite=ResourceLoader.loadSpriteSet(19456);
		backgroundFrames=ResourceLoader.loadSprites(19457);
		if(backgroundSprite!=null) backgroundSprite.setFrames(backgroundFrames);
		verdictSprites=ResourceLoader.loadSprites(19458);
		levelUpSprite=ResourceLoader.loadSprites(19459)[0];
		flashSprite=ResourceLoader.loadSprites(19460)[0];
		// Nineteen slots. Mode 11 puts its chain markers at freeSlot+4, and with at most 15 chart
		// items the highest slot it uses is 18.
		actors=new ToneVoice[19];
		boxTop=(short)(Game.areaHeight-3*Game.canvas.getLineHeight());
		labelY=Game.areaY;rowHeight=(short)(Game.areaHeight/6);
		// The clock starts here. The end of the countdown in present restarts it again for every
		// stage except 2.
		roundStart=Game.now;
		// Modes 15 and 16 pick their puzzles from their own handlers.
		if(mode==15||mode==16) enterInstructions(mode+1);
		else setState(mode);
	}

	public void release() {}

	/**
	 * Switches to puzzle s and prepares its first round. Values and actors are cleared first. The
	 * level is then loaded, for modes below 15 only; higher modes keep the current level. Packs
	 * are loaded and cells sized before nextRound runs, because nextRound writes into cells using
	 * the shape chosen here.
	 */
	void setState(short s) {
		mode=s;levelTrend=0;
		// A mode taken over in the test or the marathon starts from clean values (the score values[0]
		// stays), with no chain markers of mode 11 and with the cursor shown again after modes 8/17.
		for(int i=1;i<values.length;i++) values[i]=0;
		actors=new ToneVoice[19];drawCursor=true;
		if(s<15) level=Game.puzzleLevels[Game.slot][s];
		// Mode 19 pictures are 10 cells wide, and every other grid mode indexes with a stride of
		// 5. boardSize is static, so its value stays until the next setState.
		boardSize=(short)(s==19 ? 10 : 5);
		// Pack 4+mode holds the image sets in entries 0..3 and the sprite sets in 4 and 5, framed by
		// 6 and 7. Modes 17, 18 and 19 use the packs of modes 8, 10 and 0.
		int pack=(s==17 ? 8 : s==18 ? 10 : s==19 ? 0 : s)+4<<10;
		imageSets=new Sprite[4][];
		for(int i=0;i<4;i++) imageSets[i]=ResourceLoader.loadSprites(pack+i);
		animations=new SpriteSet[2];
		for(int i=0;i<2;i++) {animations[i]=ResourceLoader.loadSpriteSet(pack+4+i);
			if(animations[i]!=null) animations[i].setFrames(ResourceLoader.loadSprites(pack+6+i));}
		// nextRound reloads the mode 7 pictures only when the level changes.
		if(s==7) {pack=new short[]{27,26,29,28,25}[level]<<10;
			imageSets[0]=ResourceLoader.loadSprites(pack+1);
			animations[0]=ResourceLoader.loadSpriteSet(pack);
			animations[0].setFrames(imageSets[0]);}
		// The shapes follow how each mode indexes cells. Grids use [cell][picture, mark] with 25
		// or 100 cells. Mode 2 uses [lever][target, state, wording, font], mode 5 [die][pips,
		// kind], mode 9 three planes of 25 (height, lift, speed), mode 10/18 [row][8 characters],
		// and mode 11 [cell][4 symbols, used flag]. Mode 12 uses [plane][18 slots], 13
		// [column][row] and 14 [lane][position, speed]. Modes 1, 3, 4 and 7 read no cells.
		switch(s) {
			case 0:case 6: cells=new int[25][2];break;
			case 8:case 17:case 19: cells=new int[100][2];break;
			case 2: cells=new int[3][4];break;
			case 5: cells=new int[9][2];break;
			case 9: cells=new int[3][25];break;
			case 10:case 18: cells=new int[3][8];break;
			case 11: cells=new int[30][5];break;
			case 12: cells=new int[4][18];break;
			case 13: cells=new int[3][2];break;
			case 14: cells=new int[5][2];break;
			default: break;}
		// Mode 17 adds its items to empty cells, and mode 19 starts at picture 0.
		if(s==17) for(int i=0;i<cells.length;i++) cells[i][0]=-1;
		if(s==19) values[5]=-1;
		// Mode 5 lays out and draws its dice values[3] wide and values[4] high: the die images, or 30.
		if(s==5) {values[3]=values[4]=30;if(imageSets[0].length>1) {values[3]=imageSets[0][0].width;values[4]=imageSets[0][0].height;}}
		// A zero width hides the cursor in paintSprites until the mode's update calls setPointer
		// again.
		pointer[2]=0;
		// Stage 2 generates its round after this call and only counts down; the others start with
		// the puzzle's instructions.
		if(stage==2) enterCountdown();
		else {nextRound();enterInstructions(s+1);}
	}

	/**
	 * Enters a presentation phase: 0 is the pause menu, 1 the help pages, 2 a confirm screen that
	 * leaves for another GameScreen, 3 the puzzle instructions and 4 the start countdown. All four
	 * labels are cleared first so each phase sets only those it shows. stateFlag is raised so the
	 * next paint is a full one.
	 */
	void setPhase(short m) {
		phase=m;Scene.stateFlag=1;
		labels[0]=labels[1]=labels[2]=labels[3]="";
		// The instructions and the countdown are titled with the puzzle's name.
		if(m>=3) labels[0]=Game.canvas.getString(mode<15 ? 84+mode : mode==15 ? 75 : 83+mode);
		switch(m) {
			case 0:
				for(int i=0;i<pauseItems.length;i++) pauseItems[i]=Game.canvas.getString(151+i);
				// The suffix reflects the current sound state. handleSelection rebuilds this entry
				// the same way when sound is toggled, so the text always matches the setting.
				pauseItems[1]=new StringBuffer(String.valueOf(pauseItems[1])).append(Game.sound.isEnabled() ? " on" : " off").toString();
				labels[0]=Game.canvas.getString(148);labels[1]=Game.canvas.getString(149);
				break;
			case 1:
				// The help text always opens at its top line.
				scrollOffset=0;
				labels[0]=Game.canvas.getString(143);labels[2]=Game.canvas.getString(150);
				break;
			case 2:
				labels[0]=Game.canvas.getString(148);labels[3]=Game.canvas.getString(139);
				labels[1]=Game.canvas.getString(140);labels[2]=Game.canvas.getString(141);
				break;
			case 3:
				scrollOffset=0;labels[1]=Game.canvas.getString(137);
				break;
			case 4:
				// The countdown is timed from here; text 147 replaces text 146 after 2 seconds.
				countdownStart=Game.now;labels[3]=Game.canvas.getString(146);
				break;
			default: break;}
	}

	/**
	 * Moves every actor forward by the clock time since the previous frame, elapsed minus
	 * lastElapsed. update computes that difference just before calling this, and paused time is
	 * already left out of elapsed.
	 */
	void advanceSprites() {
		for(int i=0;i<actors.length;i++) if(actors[i]!=null) actors[i].advance((int)(elapsed-lastElapsed));
	}

	/**
	 * Stores the cursor box as shorts for paintSprites. The grid modes pass the cell size plus 2,
	 * so the outline falls on the grid lines around the cell. Mode 8 passes the exact cell size.
	 */
	void setPointer(int x,int y,int w,int h) {
		pointer[0]=(short)x;pointer[1]=(short)y;pointer[2]=(short)w;pointer[3]=(short)h;
	}

	void paintSprites(Graphics g) {
		for(int i=0;i<actors.length;i++) if(actors[i]!=null) actors[i].paint(g);
		// drawRect covers width+1 pixels, so passing w-1 and h-1 makes the outline fill exactly
		// the w-by-h box.
		if(drawCursor&&pointer[2]>0) {g.setColor(0xFFFFFF);g.drawRect(pointer[0],pointer[1],pointer[2]-1,pointer[3]-1);}
	}
	void drawGrid(Graphics g, int x, int y, int cell, int lines) {
		g.setColor(0x00FF00);
		for (int ii = 0; ii <= lines; ii++) {
			g.drawLine(x, y + (cell + 1) * ii, x + (cell + 1) * lines, y + (cell + 1) * ii);
		}
		for (int ii = 0; ii <= lines; ii++) {
			g.drawLine(x + (cell + 1) * ii, y, x + (cell + 1) * ii, y + (cell + 1) * lines);
		}
	}
	
	/**
	 * Draws the verdict for a held answer. It judges only while values[1] is above 0, the hold
	 * after an answer. It re-runs the mode's own test on the current state, so it must agree with
	 * the test in update. Modes without a case here (0, 6, 11 and 19 among them) leave success at
	 * -1 and draw no verdict.
	 */
	void drawResult(Graphics g) {
		int success = -1;
        if(values[1] > 0) {
            // canContinue becomes true only when no presentation phase is running over the puzzle.
            if(running) canContinue = false;
            else canContinue = true;
            switch (mode) {
                case 1:
                    if (isWithinRange()) success = 1;
                    else success = 0;
                break;

                case 2:
                    if (isSelectionCorrect()) success = 1;
                    else success = 0;
                break;

                case 3:
                    if (values[5] == compareResults()) success = 1;
                    else success = 0;
                break;

                case 4:
                case 9:
                    if (values[5] == evaluateOperation()) success = 1;
                    else success = 0;
                break;

                case 5:
                    if (values[5] == values[2]) success = 1;
                    else success = 0;
                break;

                case 7:
                    if (values[4 + values[3]] == values[2]) success = 1;
                    else success = 0;
                break;

                case 8:
                case 17:
                    // values[6] is 1 only in the state where mode 8 or 17 takes the answer. During
                    // the slides no verdict is drawn.
                    if (values[6] == 1) {
                        if (values[2] == values[4] && values[3] == values[5]) success = 1;
                        else success = 0;
                    }
                break;

                case 10:
                    if (values[8] == values[2]) success = 1;
                    else success = 0;
                break;

                case 12:
                    if (checkOrientation()) success = 1;
                    else success = 0;
                break;

                case 13:
                    if (values[values[4]] == cells[values[5]][values[6]]) success = 1;
                    else success = 0;
                break;

                case 14:
                    if (values[3] == findFastestLine() + 1) success = 1;
                    else success = 0;
                break;

                case 18:
                    if (matchesLetters(letters, cells[values[2]])) success = 1;
                    else success = 0;
                break;
            }
        }
        else canContinue = false;
        // Modes 8 and 17 hide the cursor through their whole slide and hold sequence, so that
        // period also enables canContinue.
        if((mode == 8 || mode == 17) && drawCursor == false) {
            if(running) canContinue = false;
            else canContinue = true;
        }

        // Without verdict sprites the result is stored as text in verdictText and drawn as that
        // text.
        if (success == 1) {
            if (verdictSprites != null)
                verdictSprites[0].drawFrame(g, Game.screenWidth/2 - verdictSprites[0].width/2, Game.screenHeight - verdictSprites[0].height, 0);
            else {
                verdictText.setLength(0);
                verdictText.append(Game.canvas.getString(134));
            }
        }
        else if (success == 0) {
            if (verdictSprites != null)
                verdictSprites[1].drawFrame(g, Game.screenWidth/2 - verdictSprites[1].width/2, Game.screenHeight - verdictSprites[1].height, 0);
            else {
                verdictText.setLength(0);
                verdictText.append(Game.canvas.getString(135));
            }
        }
        if (verdictSprites == null && success != -1)
            Game.canvas.drawString(g, verdictText, Game.screenWidth/2, Game.screenHeight - Game.canvas.getLineHeight(), 1);
	}
    
    /**
     * Draws mode 9's 5x5 stacks in isometric view. cells[0] holds each stack's layer count and
     * cells[1] the extra lift that update shrinks while the blocks fall. Stacks are drawn in row
     * and then column order, and later stacks lie lower on screen, so nearer stacks cover farther
     * ones.
     */
    public void drawBoard(Graphics g){
		centerX = Game.areaX + Game.areaWidth/2;
		centerY = Game.areaY + Game.areaHeight/2- 5 * tileHeight/2;
        for (int row = 0; row < 5; row++) {
        	for (int col = 0; col < 5; col++) {
	    		// Isometric placement: a step in row moves left and down by half a tile, and a
	    		// step in col moves right and down by half a tile. The 5x5 grid therefore forms
	    		// a diamond below centerX.
	    		int _x = centerX - (row+1)*(tileWidth/2) + col * (tileWidth/2);
	    		// Example: row 1, col 2 gives _x = centerX - 2*(tileWidth/2) + 2*(tileWidth/2) =
	    		// centerX and _y = centerY + 3*(tileHeight/2).
	    		int _y = centerY + row * (tileHeight/2) + col * (tileHeight/2);
	    		g.setColor(0x000000);
                // The count in cells[0] decides how many layers are drawn, and each layer sits one
                // layerHeight above the one below it.
                for (int layer = 0; layer < cells[0][row*5+col]; layer++) {
                	int pillarColor = 0xFFFFFF;
            		// Fallback colours for the first three layers. Any higher layer stays white.
            		if(layer == 0) pillarColor = 0xFF0000;
                	if(layer == 1) pillarColor = 0x00FF00;
                	if(layer == 2) pillarColor = 0x0000FF;
                	
    				// The sprite path subtracts one extra layerHeight itself, and drawLayer does
    				// the same inside. Both paths therefore place a layer at the same height.
    				if (imageSets[0] != null)
						imageSets[0][layer].drawFrame(g, _x, _y - layer*layerHeight - layerHeight - cells[1][row*5+col], 0);
    				else drawLayer(g, _x, _y - layer*layerHeight - cells[1][row*5+col], pillarColor);   
                }
            }
        }
    }

    /**
     * Shifts the block up by one layerHeight before drawBlock. Its side faces then end tileHeight
     * below y instead of reaching further down.
     */
    public void drawLayer(Graphics g, int x, int y, int color){
    	drawBlock(g, x, y - layerHeight, color);
    }
    
	/**
	 * Draws one isometric block. The top diamond spans x to x+tileWidth and y to y+tileHeight, and
	 * two side faces hang layerHeight deep below it. Each face is built from two filled triangles,
	 * and all visible edges are then outlined in black.
	 */
	public void drawBlock(Graphics g, int _x, int _y, int color){
    	// The colour is split into channels so each side face can be darkened separately. The
    	// callers pass plain 24-bit RGB values.
    	int _r = (color >> 16);
    	int _g = ((color >> 8) & 0xFF);
    	int _b = ((color) & 0xFF);
		
		g.setColor(color);
		Game.canvas.fillTriangle(g, _x+tileWidth/2, _y, _x+tileWidth, _y+tileHeight/2, _x, _y+tileHeight/2); //tl
        Game.canvas.fillTriangle(g, _x+tileWidth/2, _y+tileHeight, _x+tileWidth, _y+tileHeight/2, _x, _y+tileHeight/2); //dl
		
		//왼 그림자
		g.setColor(_r>5*15 ? _r - 5*15 : 0, _g>5*15 ? _g - 5*15 : 0, _b>5*15 ? _b - 5*15 : 0);
        // The left face takes each channel minus 75, floored at 0, so red 0xFF0000 becomes (180,
        // 0, 0).
        Game.canvas.fillTriangle(g, _x+tileWidth/2, _y+tileHeight, _x+tileWidth/2, _y+tileHeight+layerHeight, _x, _y+tileHeight/2); //dmm
        Game.canvas.fillTriangle(g, _x, _y+tileHeight/2+layerHeight, _x+tileWidth/2, _y+tileHeight+layerHeight, _x, _y+tileHeight/2); //lm

        //오른 그림자
        g.setColor(_r>50 ? _r - 50 : 0, _g>50 ? _g - 50 : 0, _b>50 ? _b - 50 : 0);
        // The right face is darkened less, by 50 per channel, so red becomes (205, 0, 0).
        Game.canvas.fillTriangle(g, _x+tileWidth/2, _y+tileHeight, _x+tileWidth, _y+tileHeight/2, _x+tileWidth/2, _y+tileHeight+layerHeight); //ml
        Game.canvas.fillTriangle(g, _x+tileWidth, _y+tileHeight/2+layerHeight, _x+tileWidth, _y+tileHeight/2, _x+tileWidth/2, _y+tileHeight+layerHeight); //mr
		
		//외곽선
		g.setColor(0x000000);
        g.drawLine(_x + tileWidth/2, _y, _x + tileWidth, _y + tileHeight/2);
        g.drawLine(_x + tileWidth/2, _y, _x , _y + tileHeight/2); //tl
		
		g.drawLine(_x + tileWidth, _y + tileHeight/2, _x + tileWidth/2, _y + tileHeight);
		g.drawLine(_x , _y + tileHeight/2, _x + tileWidth/2, _y + tileHeight); //dl
		g.drawLine(_x + tileWidth/2,  _y + tileHeight, _x + tileWidth/2, _y + tileHeight + layerHeight); //dmm
		g.drawLine(_x,  _y + tileHeight/2, _x, _y + tileHeight/2+layerHeight); //lm
		g.drawLine(_x+tileWidth,  _y + tileHeight/2, _x + tileWidth, _y + tileHeight/2+layerHeight); //rm
		
		g.drawLine(_x, _y + tileHeight/2+layerHeight, _x + tileWidth/2, _y + tileHeight+ layerHeight); //ldm
		g.drawLine(_x+tileWidth, _y + tileHeight/2+layerHeight, _x + tileWidth/2, _y + tileHeight+layerHeight); //rdm
    }

	/**
	 * Draws frame 'frame' of imageSets[0] centred on (x, y). Mode 12 uses it for the picture
	 * behind each value.
	 */
	void drawTileImage(Graphics g, int x, int y, int frame) {
		imageSets[0][frame].drawFrame(g,
				x - imageSets[0][frame].width / 2,
				y - imageSets[0][frame].height / 2, 0);
	}
	
    /**
     * Draws one die at its top-left corner. With die art, the frame is color*6 + pips-1, six faces
     * per colour, so colour 1 with 4 pips is frame 9. When imageSets[0] has a single entry, a
     * values[3]-by-values[4] rectangle with pips is drawn instead. In mode 5 the colour is the
     * die's kind: 0 adds, 1 subtracts, 2 adds 7 minus the pips.
     */
    void drawDie(Graphics g, int color, int pips, int x, int y) {
		if(imageSets[0].length == 1) {
			switch(color) {
				case 0: g.setColor(0xA63029); break;
				case 1: g.setColor(0x3970A5); break;
				case 2: g.setColor(0xAAAAAA); break;
			}
			g.fillRect(x, y, values[3], values[4]);
			boolean[][] b = { {false, false, false, }, {false, false, false, }, {false, false, false, }};
			// Fallthrough builds the odd counts from the even ones: 3 is the 2 pattern plus the
			// centre, and 5 is the four corners plus the centre. b[i][j] is pip column i and row
			// j.
			switch(pips) {
				case 1: b[1][1] = true; break;
				case 3: b[1][1] = true;
				case 2: b[0][2] = true; b[2][0] = true; break;
				case 5: b[1][1] = true;
				case 4: b[0][2] = true; b[2][0] = true; b[2][2] = true; b[0][0] = true; break;
				case 6: b[0][2] = true; b[2][0] = true; b[2][2] = true; b[0][0] = true; b[0][1] = true; b[2][1] = true; break;
			}
			g.setColor(0x000000);
			// Pip column i starts at w/5*(i+1) + w/12 and is w/6 square. With w = 30 the columns
			// start 8, 14 and 20 pixels in, and the pips are 5 pixels wide.
			for(int i = 0 ; i < 3 ; i ++)
				for(int j = 0 ; j < 3 ; j ++)
					if(b[i][j]) g.fillRect(x + values[3]/5*(i+1) + values[3]/12, y + values[4]/5*(j+1) + values[4]/12, values[3]/6, values[3]/6);
		}
		else imageSets[0][color * 6 + (pips - 1)].drawFrame(g, x, y, 0);
    }


    /**
     * Runs one frame. While presenting, phases 1 and 3 build the help text and phases 2 and 4
     * present; any other phase above 0 does nothing. Otherwise it advances the timers, the effect
     * and the sprites, then handles input for the current mode.
     */
    public void update() {
        // presenting
        if (running) {
            switch (phase) {
                case 0:
                    handleSelection();
                    break;
                case 1:
                case 3:
                    buildHelpText();
                    break;
                case 2:
                case 4:
                    present();
                    break;
                default:
                    break;
            }
        } else {
            // Keep the previous reading so that the frame-to-frame difference of elapsed stays
            // available.
            lastElapsed = elapsed;
            // Paused time is removed through offsetTime. For example, started at 10000, paused for
            // 4000 and now at 30000 gives elapsed 16000.
            elapsed = Game.now - offsetTime - roundStart;

            // Once flashTimer is started at 1 it counts up by one per frame; after it reaches 30 it is
            // reset to 0 on the next frame and a redraw is requested.
            if (flashTimer > 0 && flashTimer < 30) {
                flashTimer++;
                if (mode == 6) {
                    // In mode 6 the wait counter is held at 20 for as long as the flashTimer counter
                    // runs, so the mode 6 handler keeps waiting until the count ends.
                    values[1] = 20;
                }
            } else if (flashTimer >= 30) {
                flashTimer = 0;
                Scene.stateFlag = 1;
            }

            // The effect runs only while play is active, so it stays still during menus.
            if (effect != null) {
                effect.update();
            }

            // updates sprites of current scene
            advanceSprites();

            // Key 29 is taken here in every mode except 15 and 16. It calls start() and skips the
            // puzzle handler for this frame.
            if (Game.canvas.isPressed((byte) 29) && mode != 15 && mode != 16) {
                start();
            } else {
                // update screen
                switch (mode) {
                    case 0:
                    case 19: {
                        // The grid font is set only while this handler runs and is restored at the
                        // end of the case. Any other font the canvas had is preserved.
                        Sprite[] savedFont = Game.canvas.getFont();
                        Game.canvas.setFont(gridFont);

                        // Cells default to 10x10 pixels when imageSets[1] is missing, and
                        // otherwise take the size of its frame 1. The grid is centred with one
                        // pixel of line per cell, the same layout paint uses.
                        short width = 10;
                        short height = 10;
                        if (imageSets[1] != null) {
                            width = imageSets[1][1].width;
                            height = imageSets[1][1].height;
                        }

                        int x = Game.areaX + Game.areaWidth / 2
                                - values[4] * (width + 1) / 2;
                        // The grid sits one text line below the centre, as in paint, where the
                        // column clues are drawn above it.
                        int y = Game.areaY + Game.areaHeight / 2 + Game.canvas.getLineHeight()
                                - values[4] * (height + 1) / 2;

                        setPointer(
                                x + values[2] * (width + 1),
                                y + values[3] * (height + 1),
                                width + 1 + 1,
                                height + 1 + 1);

                        // select
                        if (Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            // The index is column*boardSize+row, so with mode 19's boardSize of
                            // 10, column 3 and row 4 is cell 34. The mark cycles 0, 1, 2:
                            // isComplete needs mark 1 on every filled cell and treats mark 2 like
                            // 0.
                            index = values[2] * boardSize + values[3];
                            cells[index][1] = (cells[index][1] + 1) % 3;
                        }

                        // wrong answer, retry
                        else if (Game.canvas.isPressed((byte) 27)) {
                            // Key 27 counts as a wrong answer: retreat() is called and the step
                            // ends at once through nextRound().
                            retreat();
                            // nextRound() runs straight after retreat() on the same frame, with no
                            // wait countdown.
                            nextRound();
                        }

                        // box top
                        else if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            // Cursor moves wrap within 0..values[4]-1, the side of the square in
                            // use. With values[4] = 4, moving up from row 0 lands on row 3.
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = (short) (values[4] - 1);
                            }
                        }

                        // box bottom
                        else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[4] - 1) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // box left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // otherwise
                        else if (isComplete()) {
                            // isComplete is tested on every idle frame. The round ends as soon as
                            // the marks match, with no confirm key and no hold: the score is added
                            // and a new grid is generated at once.
                            advance();
                            nextRound();
                        }

                        // restore font
                        Game.canvas.setFont(savedFont);
                        break;
                    }

                    // Here values[1] is -1 while the point can be moved, a positive count while
                    // the verdict and flash show, and 0 ends the round.
                    case 1:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                            break;
                        }

                        // done
                        if (values[1] == 0) {
                            // The flash is switched off before nextRound so it does not carry over
                            // onto the next figure.
                            if (effect != null) {
                                effect.active = false;
                            }
                            nextRound();
                            break;
                        }

                        // confirm
                        if (Game.canvas.isPressed((byte) 27)
                                || Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            // correct selection
                            if (isWithinRange()) {
                                // show light flash
                                effect = new Effect(
                                        Game.screenWidth / 2,
                                        Game.areaY + values[16],
                                        10, 0);
                                effect.sprite = flashSprite;
                                advance();
                                values[1] = 20;
                            }

                            // wrong selection
                            else {
                                retreat();
                                values[1] = 20;
                            }
                        }

                        // scroll position up
                        if (Game.canvas.isHeld((byte) 1)
                                || Game.canvas.isHeld((byte) 18)
                                || Game.canvas.isHeld((byte) 19)
                                || Game.canvas.isHeld((byte) 17)) {
                            // Keys 17, 19, 23 and 25 each appear in one vertical and one
                            // horizontal test, so each moves the point diagonally. isHeld repeats
                            // the move every frame the key stays down. Vertical motion wraps
                            // within 0..boxTop inclusive.
                            Scene.stateFlag = 1;
                            if (values[16] > 0) {
                                values[16]--;
                            } else {
                                values[16] = boxTop;
                            }
                        }

                        // scroll position down
                        else if (Game.canvas.isHeld((byte) 6)
                                || Game.canvas.isHeld((byte) 24)
                                || Game.canvas.isHeld((byte) 23)
                                || Game.canvas.isHeld((byte) 25)) {
                            Scene.stateFlag = 1;
                            if (values[16] < boxTop) {
                                values[16]++;
                            } else {
                                values[16] = 0;
                            }
                        }

                        // scroll position left
                        if (Game.canvas.isHeld((byte) 2)
                                || Game.canvas.isHeld((byte) 20)
                                || Game.canvas.isHeld((byte) 23)
                                || Game.canvas.isHeld((byte) 17)) {
                            Scene.stateFlag = 1;
                            if (values[15] > 0) {
                                values[15]--;
                            } else {
                                // The horizontal position wraps within 0..Game.areaWidth,
                                // inclusive at both ends.
                                values[15] = Game.areaWidth;
                            }
                        }

                        // scroll position right
                        else if (Game.canvas.isHeld((byte) 5)
                                || Game.canvas.isHeld((byte) 22)
                                || Game.canvas.isHeld((byte) 25)
                                || Game.canvas.isHeld((byte) 19)) {
                            Scene.stateFlag = 1;
                            if (values[15] < Game.areaWidth) {
                                values[15]++;
                            } else {
                                values[15] = 0;
                            }
                        }

                        break;

                    case 2:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            nextRound();
                        }

                        // confirm
                        else if (Game.canvas.isPressed((byte) 27)
                                || Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            // isSelectionCorrect needs every lever's state in cells[i][1] to equal
                            // its target in cells[i][0]. The verdict is then held for 20 frames.
                            if (isSelectionCorrect()) {
                                values[0] += level + 1;
                                advance();
                            } else {
                                retreat();
                            }
                            values[1] = 20;
                            Scene.stateFlag = 1;
                        }

                        // mark cell
                        else if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            // Mode 2 has a single row, and values[3] stays 0, so the index is the
                            // selected lever, values[2].
                            index = values[2] * 1 + values[3];
                            cells[index][1] = 1;
                        }

                        // unmark cell
                        else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            index = values[2] * 1 + values[3];
                            cells[index][1] = 0;
                        }

                        // box left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            // Left and right choose among the values[4] levers, two or three
                            // depending on the level, and wrap at both ends.
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // vertical movement, without wrapping
                        if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            // nextRound fixes values[5] at 1, so neither branch changes values[3].
                            // The same keys already marked or unmarked the lever above.
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            }
                        } else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[5] - 1) {
                                values[3]++;
                            }
                        }

                        break;

                    case 3:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            nextRound();
                        }

                        // choice left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            // The choice steps through -1, 0 and 1 and wraps. It is compared with
                            // compareResults: -1 means the second expression is larger, 0 that
                            // both are equal, and 1 that the first is larger.
                            Scene.stateFlag = 1;
                            if (values[5] > -1) {
                                values[5]--;
                            } else {
                                values[5] = 1;
                            }
                        }

                        // choice right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[5] < 1) {
                                values[5]++;
                            } else {
                                values[5] = -1;
                            }
                        }

                        // confirm
                        else if (Game.canvas.isPressed((byte) 27)
                                || Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            values[1] = 20;

                            // correct, advance
                            if (values[5] == compareResults()) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        break;

                    case 4:
                    case 9:
                        // update values for grid
                        if (mode == 9) {
                            for (int i = 0; i < 5; i++) {
                                for (int j = 0; j < 5; j++) {
                                    if (cells[1][i * 5 + j] > 0) {
                                        Scene.stateFlag = 1;
                                        cells[1][i * 5 + j] -= cells[2][i * 5 + j];
                                    }

                                    if (cells[1][i * 5 + j] < 0) {
                                        Scene.stateFlag = 1;
                                        cells[1][i * 5 + j] = 0;
                                    }
                                }
                            }
                        }

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            nextRound();
                        }

                        // value complete
                        else if (countDigits(values[5]) >= countDigits(evaluateOperation())) {
                            // Reached once the typed value has as many digits as the correct
                            // answer. For 42, typing 4 keeps waiting, and typing 2 makes 42, which
                            // is judged. countDigits(-1) is 0, so an empty entry never gets here.
                            values[1] = 20;

                            // correct, advance
                            if (values[5] == evaluateOperation()) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // keyboard input
                        else if (Game.canvas.isPressed((byte) 16)) {
                            // Keys 16 to 25 append the digits 0 to 9, in that order, through
                            // appendDigit.
                            Scene.stateFlag = 1;
                            appendDigit((short) 0);
                        } else if (Game.canvas.isPressed((byte) 17)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 1);
                        } else if (Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 2);
                        } else if (Game.canvas.isPressed((byte) 19)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 3);
                        } else if (Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 4);
                        } else if (Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 5);
                        } else if (Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 6);
                        } else if (Game.canvas.isPressed((byte) 23)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 7);
                        } else if (Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 8);
                        } else if (Game.canvas.isPressed((byte) 25)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 9);
                        }

                        break;

                    case 5:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            nextRound();
                        }

                        // value complete
                        else if (countDigits(values[5]) >= countDigits(values[2])) {
                            // Works as in mode 4, but the answer is the target values[2] that
                            // nextRound built the dice toward.
                            Scene.stateFlag = 1;
                            values[1] = 20;

                            // correct, advance
                            if (values[5] == values[2]) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // keyboard input
                        else if (Game.canvas.isPressed((byte) 16)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 0);
                        } else if (Game.canvas.isPressed((byte) 17)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 1);
                        } else if (Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 2);
                        } else if (Game.canvas.isPressed((byte) 19)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 3);
                        } else if (Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 4);
                        } else if (Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 5);
                        } else if (Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 6);
                        } else if (Game.canvas.isPressed((byte) 23)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 7);
                        } else if (Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 8);
                        } else if (Game.canvas.isPressed((byte) 25)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 9);
                        }

                        break;

                    case 6: {
                        short width = 10;
                        short height = 10;
                        if (imageSets[1] != null) {
                            width = imageSets[1][1].width;
                            height = imageSets[1][1].height;
                        }

                        int x = Game.areaX + Game.areaWidth / 2
                                - values[4] * (width + 1) / 2;
                        // Unlike modes 0 and 19, this grid has no clue row above it, so it is
                        // centred exactly.
                        int y = Game.areaY + Game.areaHeight / 2
                                - values[4] * (height + 1) / 2;

                        setPointer(
                                x + values[2] * (width + 1),
                                y + values[3] * (height + 1),
                                width + 1 + 1,
                                height + 1 + 1);

                        // waiting
                        if (values[1] > 0) {
                            // values[1] starts at 30 in nextRound, the number of frames the
                            // picture stays visible. flashTimer may also hold it at 20.
                            values[1]--;
                        }

                        // correct, change state
                        else if (values[5] == 0 && values[1] == 0) {
                            // When the count ends, the shown layer switches from the picture
                            // (cells[i][0]) to the player's marks (cells[i][1]). From then on
                            // values[1] stays 0, which in this mode is the input state, not a
                            // signal to start the next round.
                            Scene.stateFlag = 1;
                            values[5] = 1;
                        }

                        // wrong answer, retry
                        else if (Game.canvas.isPressed((byte) 27)) {
                            Scene.stateFlag = 1;
                            retreat();
                            nextRound();
                        }

                        // toggle fill
                        else if (Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            // Cells are indexed with activeGridSize, 5, the same stride nextRound
                            // fills them with.
                            index = values[2] * activeGridSize + values[3];
                            cells[index][1] = (short) ((cells[index][1] + 1) % 2);
                        }

                        // box top
                        else if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = (short) (values[4] - 1);
                            }
                        }

                        // box bottom
                        else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[4] - 1) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // box left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // otherwise
                        else if (isComplete()) {
                            // Like modes 0 and 19, the round ends as soon as the marks reproduce
                            // the picture, with no hold.
                            advance();
                            nextRound();
                        }

                        break;
                    }

                    case 7: {
                        // shapes
                        short width = 10;
                        short height = 10;
                        if (imageSets[2] != null) {
                            width = imageSets[2][0].width;
                            height = imageSets[2][0].height;
                        }

                        // pointer
                        int rowWidth = 3 * width + 4;
                        if (rowWidth > animations[0].getFrameBounds(0).getFlipWidth(0)) {
                            setPointer(
                                    Game.screenWidth / 2 - rowWidth / 2 + values[3] * width + (values[3] - 1) * 2,
                                    Game.screenHeight / 2 + animations[0].getFrameBounds(0).getFlipHeight(0) / 2,
                                    width,
                                    height);
                        } else {
                            setPointer(
                                    Game.screenWidth / 2 - animations[0].getFrameBounds(0).getFlipWidth(0) / 2
                                            - values[3] * width / 2
                                            + values[3] * animations[0].getFrameBounds(0).getFlipWidth(0) / 2,
                                    Game.screenHeight / 2 + animations[0].getFrameBounds(0).getFlipHeight(0) / 2,
                                    width,
                                    height);
                        }

                        // answer checking
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        // option left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                // Options wrap among the three slots 0..2.
                                values[3] = 2;
                            }
                        }

                        // option right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[3] < 2) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // confirm
                        else if (Game.canvas.isPressed((byte) 27)
                                || Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            // The chosen slot holds an item index. The answer is right when it is
                            // the named item, values[2].
                            values[1] = 20;

                            // correct, advance
                            if (values[4 + values[3]] == values[2]) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        break;
                    }

                    case 8:
                    case 17:
                        // The area is split into 10x10 cells of areaWidth/10 by areaHeight/10
                        // pixels, and the leftover pixels are split between both edges. For
                        // areaWidth 176, each cell is 17 wide and the board starts 3 pixels in.
                        setPointer(
                                Game.areaX + Game.areaWidth % 10 / 2
                                        + values[2] * (Game.areaWidth / 10),
                                Game.areaY + Game.areaHeight % 10 / 2
                                        + values[3] * (Game.areaHeight / 10),
                                Game.areaWidth / 10,
                                Game.areaHeight / 10);

                        // The cursor is hidden every frame and shown again only in the input
                        // branch below, so it disappears during slides and holds.
                        drawCursor = false;
                        index = values[2] * 10 + values[3];

                        // sliding in to the middle
                        if (values[6] == -2 || values[6] == -4) {
                            // values[6] is the board state and values[7] its x centre. -2 slides
                            // in without the newest item, 0 holds it centred, -1 slides out, -3
                            // waits off screen, -4 slides back in with the newest item, 1 takes
                            // the answer, and -5 slides out before nextRound. Each slide moves 8
                            // pixels a frame.
                            Scene.stateFlag = 1;
                            if (values[7] < Game.areaX + Game.areaWidth / 2) {
                                values[7] += 8;
                            }

                            // Arriving from -2 starts a 20-frame look at the board without the
                            // newest item. Arriving from -4 opens input with values[1] at -1.
                            if (values[6] == -2 && values[7] >= Game.areaX + Game.areaWidth / 2) {
                                values[7] = (short) (Game.areaX + Game.areaWidth / 2);
                                values[6] = 0;
                                values[1] = 20;
                            } else if (values[6] == -4 && values[7] >= Game.areaX + Game.areaWidth / 2) {
                                values[7] = (short) (Game.areaX + Game.areaWidth / 2);
                                values[6] = 1;
                                values[1] = -1;
                            }
                        }

                        // sliding out to the right
                        else if (values[6] == -1 || values[6] == -5) {
                            Scene.stateFlag = 1;
                            if (values[7] < Game.areaX + Game.areaWidth + Game.areaWidth / 2) {
                                values[7] += 8;
                            } else if (values[6] == -1
                                    && values[7] >= Game.areaX + Game.areaWidth + Game.areaWidth / 2) {
                                values[7] = (short) (Game.areaX + Game.areaWidth + Game.areaWidth / 2);
                                values[6] = -3;
                                values[1] = 20;
                            } else if (values[6] == -5
                                    && values[7] >= Game.areaX + Game.areaWidth + Game.areaWidth / 2) {
                                nextRound();
                            }
                        }

                        else if (values[1] == 0 && values[6] == 1) {
                            // A finished hold moves the state on: after an answer the board leaves
                            // (-5), after the first look it slides out (-1), and after the
                            // off-screen wait it restarts from x -50 (-4).
                            values[6] = -5;
                        } else if (values[1] == 0 && values[6] == 0) {
                            values[6] = -1;
                        } else if (values[1] == 0 && values[6] == -3) {
                            Scene.stateFlag = 1;
                            values[6] = -4;
                            values[7] = -50;
                        }

                        // waiting
                        else if (values[1] > 0) {
                            values[1]--;
                        }

                        // cursor movement
                        else {
                            // This branch is reached only when values[1] is negative and no slide
                            // is running, which is state 1.
                            drawCursor = true;

                            // left
                            if (Game.canvas.isPressed((byte) 2)
                                    || Game.canvas.isPressed((byte) 20)
                                    || Game.canvas.isPressed((byte) 23)
                                    || Game.canvas.isPressed((byte) 17)) {
                                Scene.stateFlag = 1;
                                if (values[2] > 0) {
                                    values[2]--;
                                } else {
                                    values[2] = 9;
                                }
                            }

                            // right
                            else if (Game.canvas.isPressed((byte) 5)
                                    || Game.canvas.isPressed((byte) 22)
                                    || Game.canvas.isPressed((byte) 25)
                                    || Game.canvas.isPressed((byte) 19)) {
                                Scene.stateFlag = 1;
                                if (values[2] < 9) {
                                    values[2]++;
                                } else {
                                    values[2] = 0;
                                }
                            }

                            // up
                            if (Game.canvas.isPressed((byte) 1)
                                    || Game.canvas.isPressed((byte) 18)
                                    || Game.canvas.isPressed((byte) 19)
                                    || Game.canvas.isPressed((byte) 17)) {
                                Scene.stateFlag = 1;
                                if (values[3] > 0) {
                                    values[3]--;
                                } else {
                                    values[3] = 9;
                                }
                            }

                            // down
                            else if (Game.canvas.isPressed((byte) 6)
                                    || Game.canvas.isPressed((byte) 24)
                                    || Game.canvas.isPressed((byte) 23)
                                    || Game.canvas.isPressed((byte) 25)) {
                                Scene.stateFlag = 1;
                                if (values[3] < 9) {
                                    values[3]++;
                                } else {
                                    values[3] = 0;
                                }
                            }

                            // confirm on a usable cell
                            if ((Game.canvas.isPressed((byte) 27)
                                    || Game.canvas.isPressed((byte) 8)
                                    || Game.canvas.isPressed((byte) 21))
                                    && cells[index][0] >= 0) {
                                // Only occupied cells, where cells[index][0] >= 0, accept a
                                // confirm. The answer is right when the cursor is on values[4],
                                // values[5], the cell nextRound placed last.
                                Scene.stateFlag = 1;
                                values[1] = 20;

                                // correct, advance
                                if (values[2] == values[4] && values[3] == values[5]) {
                                    advance();
                                } else {
                                    retreat();
                                }
                            }
                        }

                        break;

                    // Scrolling text puzzles using the alternate font: mode 10 has three choices,
                    // and mode 18 compares the letters against the selected cell's text.
                    case 10:
                    case 18: {
                        Sprite[] savedFont = Game.canvas.getFont();
                        Game.canvas.setFont(Game.selectedFont);

                        // scroll box
                        if (values[5] != 0 && Game.tick % 2L == 0L) {
                            // On every other tick the horizontal reveal strip moves one pixel in
                            // direction values[5], reversing at 0 and at the line height. The
                            // clamp branches bring back a position that has passed either end.
                            Scene.stateFlag = 1;
                            if (values[3] == Game.canvas.getLineHeight()
                                    || values[3] == 0) {
                                values[5] = (short) (-values[5]);
                            } else if (values[3] > Game.canvas.getLineHeight()) {
                                values[3] = (short) (Game.canvas.getLineHeight());
                                values[5] = -1;
                            } else if (values[3] < 0) {
                                values[3] = 0;
                                values[5] = 1;
                            }

                            values[3] += values[5];
                        }

                        // compute height
                        int contentHeight = 0;
                        // contentHeight is the pixel width of the answer row's characters, the
                        // range the vertical strip travels across.
                        for (int i = 0; i < cells[values[2]].length; i++) {
                            if (cells[values[2]][i] > 0) {
                                contentHeight += Game.canvas.measureCharWidth((char) (cells[values[2]][i]));
                            }
                        }

                        // scroll content
                        if (values[6] != 0 && Game.tick % 2L == 0L) {
                            // The vertical strip in values[4] bounces the same way across that
                            // width, stepping by values[6]. A step of 0 leaves it still.
                            Scene.stateFlag = 1;
                            if (values[4] == contentHeight || values[4] == 0) {
                                values[6] = (short) (-values[6]);
                            } else if (values[4] > contentHeight) {
                                values[4] = (short) contentHeight;
                                values[6] = -1;
                            } else if (values[4] < 0) {
                                values[4] = 0;
                                values[6] = 1;
                            }

                            values[4] += values[6];
                        }

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        // choice selection
                        else if (mode == 10) {
                            // choice left
                            if (Game.canvas.isPressed((byte) 2)
                                    || Game.canvas.isPressed((byte) 20)) {
                                // Mode 10 selects one of the three strings with values[8],
                                // wrapping 0..2. The answer is right when it is the answer row,
                                // values[2].
                                Scene.stateFlag = 1;
                                if (values[8] > 0) {
                                    values[8]--;
                                } else {
                                    values[8] = 2;
                                }
                            }

                            // choice right
                            else if (Game.canvas.isPressed((byte) 5)
                                    || Game.canvas.isPressed((byte) 22)) {
                                Scene.stateFlag = 1;
                                if (values[8] < 2) {
                                    values[8]++;
                                } else {
                                    values[8] = 0;
                                }
                            }

                            // confirm
                            else if (Game.canvas.isPressed((byte) 27)
                                    || Game.canvas.isPressed((byte) 8)
                                    || Game.canvas.isPressed((byte) 21)) {
                                Scene.stateFlag = 1;
                                values[1] = 20;

                                // correct, advance
                                if (values[8] == values[2]) {
                                    advance();
                                } else {
                                    retreat();
                                }
                            }
                        }

                        // no confirm yet
                        else if (!Game.canvas.isPressed((byte) 8)
                                && !Game.canvas.isPressed((byte) 27)) {
                            // Until key 8 or 27 is pressed, mode 18 only calls Game.resetInput()
                            // each frame.
                            Game.resetInput();
                        }

                        // confirm, check the letters
                        else {
                            Game.commitLetter();
                            Scene.stateFlag = 1;
                            values[1] = 20;

                            // correct, advance
                            if (matchesLetters(letters, cells[values[2]])) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // restore font
                        Game.canvas.setFont(savedFont);

                        break;
                    }

                    case 11: {
                        // The chart grid is 5 columns by 6 rows of imageSets[0][0]'s size, centred
                        // in the area. values[2] is the column (0..4) and values[3] the row
                        // (0..5).
                        setPointer(
                                Game.areaX + Game.areaWidth / 2 - 5
                                        * imageSets[0][0].width / 2
                                        + values[2]
                                        * imageSets[0][0].width,
                                Game.areaY + Game.areaHeight / 2 - 6
                                        * imageSets[0][0].height / 2
                                        + values[3]
                                        * imageSets[0][0].height,
                                imageSets[0][0].width,
                                imageSets[0][0].height);

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        // escape button
                        else if (Game.canvas.isPressed((byte) 27)) {
                            // Key 27 gives up the chart: it counts as a wrong answer and a new
                            // chart is built at once.
                            retreat();
                            nextRound();
                        }

                        // left box
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = 4;
                            }
                        }

                        // right box
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < 4) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // scroll up
                        else if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = 5;
                            }
                        }

                        // scroll down
                        else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < 5) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // place
                        else if (Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            // check if cell is already used
                            boolean exists = false;
                            // chain holds placed positions in order; a free slot has -1 in its
                            // first entry.
                            for (int k = 0; k < chain.length; k++) {
                                // A position already in the chain cannot be added twice. Free
                                // slots hold -1 in entry 0, which no column number matches.
                                if (chain[k][0] == values[2]
                                        && chain[k][1] == values[3]) {
                                    exists = true;
                                }
                            }

                            // does not exist, proceed
                            if (!exists) {
                                Scene.stateFlag = 1;

                                // an empty chain accepts any cell with a value
                                int sharesValue = 0;
                                // The index is column*6+row. At the start values[4..7] are all -1,
                                // so only a cell with a symbol in entry 0 is accepted. An empty
                                // grid position holds -1 everywhere and is never accepted.
                                index = values[2] * 6 + values[3];
                                if (values[4] == -1 && cells[index][0] != -1) {
                                    sharesValue = 1;
                                }

                                // otherwise the cell must share a value with the previous one
                                for (int i = 0; i < 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (cells[index][i] == values[4 + j]
                                                && cells[index][i] != -1) {
                                            sharesValue = 1;
                                        }
                                    }
                                }

                                if (sharesValue != 0) {
                                    // get next slot
                                    int freeSlot = 0;
                                    // The position goes into the first slot holding -1, or into
                                    // the last slot when all are taken.
                                    while (chain[freeSlot][0] != -1
                                            && freeSlot < chain.length - 1) {
                                        freeSlot++;
                                    }

                                    chain[freeSlot][0] = values[2];
                                    chain[freeSlot][1] = values[3];

                                    // mark cell as used
                                    cells[index][4] = 1;

                                    // the placed cell's values become the ones to match
                                    for (int k = 0; k < 4; k++) {
                                        values[4 + k] = (short) (cells[index][k]);
                                    }

                                    // Marker sprites use actors[4 + slot], so slot 14, the last
                                    // one for 15 items, is actors[18]. Markers are drawn 2 pixels
                                    // up and left of the cell.
                                    actors[freeSlot + 4] = new ToneVoice();
                                    actors[freeSlot + 4].setSpriteSet(animations[1]);
                                    actors[freeSlot + 4].setMirror(0);
                                    actors[freeSlot + 4].begin(0);
                                    actors[freeSlot + 4].setPosX(
                                            Game.areaX + Game.areaWidth / 2 - 5
                                                    * imageSets[0][0].width / 2
                                                    + values[2]
                                                    * imageSets[0][0].width - 2);
                                    actors[freeSlot + 4].setPosY(
                                            Game.areaY + Game.areaHeight / 2 - 6
                                                    * imageSets[0][0].height / 2
                                                    + values[3]
                                                    * imageSets[0][0].height - 2);
                                }
                            }
                        }

                        // remove last
                        else if (Game.canvas.isPressed((byte) 3)) {
                            Scene.stateFlag = 1;

                            // get next slot
                            int freeSlot = 0;
                            // The first free slot is found again. The last placed cell is at
                            // freeSlot-1, and its marker is at actors[freeSlot+3].
                            while (chain[freeSlot][0] != -1
                                    && freeSlot < chain.length - 1) {
                                freeSlot++;
                            }

                            // if greater than 0, there is a placed cell to remove
                            if (freeSlot > 0) {
                                actors[freeSlot + 3] = null;
                                cells[chain[freeSlot - 1][0] * 6 + chain[freeSlot - 1][1]][4] = 0;

                                // grab values from previous
                                for (int k = 0; k < 4; k++) {
                                    // After an undo, the previous cell's symbols become the ones
                                    // to match. When the chain is left empty they become -1, so
                                    // any symbol cell may start it again.
                                    if (freeSlot > 1) {
                                        values[4 + k] = (short) (cells[chain[freeSlot - 2][0] * 6
                                                + chain[freeSlot - 2][1]][k]);
                                    } else {
                                        values[4 + k] = -1;
                                    }
                                }

                                chain[freeSlot - 1][0] = -1;
                                chain[freeSlot - 1][1] = -1;
                            }
                        }

                        // check whether every cell is used
                        else {
                            // The chart is solved when no grid cell has used flag 0. Empty
                            // positions hold -1 and placed ones hold 1, so only an unvisited item
                            // blocks completion.
                            boolean unused = false;
                            for (int j = 0; j < 6; j++) {
                                for (int i = 0; i < 5; i++) {
                                    if (cells[i * 6 + j][4] == 0) {
                                        unused = true;
                                    }
                                }
                            }

                            if (!unused) {
                                Scene.stateFlag = 1;
                                values[1] = 20;
                                advance();
                            }
                        }

                        break;
                    }

                    case 12:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        // first answer
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            // values[14] records the side picked: 1 for the left keys and 2 for
                            // the right. checkOrientation compares it with the side holding the
                            // larger amount.
                            values[14] = 1;
                            values[1] = 20;

                            // correct, advance
                            if (checkOrientation()) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // second answer
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            values[14] = 2;
                            values[1] = 20;

                            // correct, advance
                            if (checkOrientation()) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        break;

                    case 13: {
                        // pointer
                        if (imageSets[1].length == 2) {
                            // With a two-frame imageSets[1], colour boxes are drawn right below
                            // the header. Otherwise the grid is centred vertically but kept below
                            // the header marker. Columns are colorTileSize wide with 2-pixel gaps:
                            // three columns of 10 span 34 pixels and start 17 left of the centre.
                            setPointer(
                                    Game.areaX + Game.areaWidth / 2 - values[7]
                                            * colorTileSize / 2 - ((values[7] - 1) * 2)
                                            / 2 + (colorTileSize + 2) * values[5],
                                    Game.areaY + Game.canvas.getLineHeight()
                                            + Game.canvas.getLineHeight() / 2
                                            + colorTileSize / 2 + 2 + (colorTileSize + 2)
                                            * values[6],
                                    colorTileSize, colorTileSize);
                        } else {
                            int pointerY = Game.areaY + Game.areaHeight / 2 - values[8]
                                    * colorTileSize / 2 - ((values[8] - 1) * 2) / 2;

                            // keep the pointer below the header
                            if (pointerY <= Game.areaY
                                    + Game.canvas.getLineHeight()
                                    + Game.canvas.getLineHeight() / 2
                                    + imageSets[1][inkMarkerFrame].height / 2) {
                                pointerY = Game.areaY
                                        + Game.canvas.getLineHeight()
                                        + Game.canvas.getLineHeight() / 2
                                        + imageSets[1][inkMarkerFrame].height / 2 + 1;
                            }

                            setPointer(
                                    Game.areaX + Game.areaWidth / 2 - values[7]
                                            * colorTileSize / 2 - ((values[7] - 1) * 2)
                                            / 2 + (colorTileSize + 2) * values[5],
                                    pointerY + (colorTileSize + 2) * values[6],
                                    colorTileSize, colorTileSize);
                        }

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        // confirm
                        else if (Game.canvas.isPressed((byte) 27)
                                || Game.canvas.isPressed((byte) 8)
                                || Game.canvas.isPressed((byte) 21)) {
                            // values[4] is 2 or 3. values[values[4]] is therefore either the index
                            // whose text 165+values[2] is shown, or the index that chose the
                            // word's font images (values[3]). The cell under the cursor must hold
                            // that index.
                            Scene.stateFlag = 1;

                            // correct, advance
                            if (values[values[4]] == cells[values[5]][values[6]]) {
                                advance();
                            } else {
                                retreat();
                            }
                            values[1] = 20;
                        }

                        // move left
                        else if (Game.canvas.isPressed((byte) 2)
                                || Game.canvas.isPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            // The cursor wraps within values[7] columns and values[8] rows, the
                            // grid size nextRound chose.
                            if (values[5] > 0) {
                                values[5]--;
                            } else {
                                values[5] = (short) (values[7] - 1);
                            }
                        }

                        // move right
                        else if (Game.canvas.isPressed((byte) 5)
                                || Game.canvas.isPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[5] < values[7] - 1) {
                                values[5]++;
                            } else {
                                values[5] = 0;
                            }
                        }

                        // move up
                        else if (Game.canvas.isPressed((byte) 1)
                                || Game.canvas.isPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[6] > 0) {
                                values[6]--;
                            } else {
                                values[6] = (short) (values[8] - 1);
                            }
                        }

                        // move down
                        else if (Game.canvas.isPressed((byte) 6)
                                || Game.canvas.isPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[6] < values[8] - 1) {
                                values[6]++;
                            } else {
                                values[6] = 0;
                            }
                        }

                        break;
                    }

                    case 14:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            nextRound();
                        }

                        else {
                            // move lines, wrapping around the view
                            for (int i = 0; i < 5; i++) {
                                // Moving lanes wrap over the area height plus two sprite heights,
                                // so a picture leaves the area fully before it re-enters. Java's %
                                // keeps the sign of the dividend, hence the correction. Example:
                                // height 100, sprite 10, position 3 at speed -5 gives -2, which
                                // becomes 118.
                                if (cells[i][1] != 0) {
                                    Scene.stateFlag = 1;
                                    cells[i][0] = (cells[i][0] + cells[i][1])
                                            % (Game.areaHeight + imageSets[0][i].height * 2);

                                    if (cells[i][0] < 0) {
                                        cells[i][0] += Game.areaHeight
                                                + imageSets[0][i].height * 2;
                                    }
                                }
                            }

                            // scroll left
                            if (Game.canvas.isPressed((byte) 2)
                                    || Game.canvas.isPressed((byte) 20)) {
                                Scene.stateFlag = 1;
                                // Lanes are numbered 1..5 and wrap. The 0 that setState leaves
                                // marks no lane, and confirming it is always wrong.
                                if (values[3] > 1) {
                                    values[3]--;
                                } else {
                                    values[3] = 5;
                                }
                            }

                            // scroll right
                            else if (Game.canvas.isPressed((byte) 5)
                                    || Game.canvas.isPressed((byte) 22)) {
                                Scene.stateFlag = 1;
                                if (values[3] < 5) {
                                    values[3]++;
                                } else {
                                    values[3] = 1;
                                }
                            }

                            // confirm
                            else if (Game.canvas.isPressed((byte) 27)
                                    || Game.canvas.isPressed((byte) 8)
                                    || Game.canvas.isPressed((byte) 21)) {
                                Scene.stateFlag = 1;
                                // The answer is right when the chosen lane is the one with the
                                // largest absolute speed, findFastestLine's 0-based index plus
                                // one.
                                values[1] = 20;

                                // correct, advance
                                if (values[3] == findFastestLine() + 1) {
                                    advance();
                                } else {
                                    retreat();
                                }
                            }
                        }

                        break;

                    // Chooses a random next state in 0..n-1 (the n unlocked puzzles of group 0), with n
                    // taken from the level data and capped at 3 in place, so the stored level data is
                    // changed too.
                    case 15: {
                        // pick the next state, at most 3
                        int maxState = 3;
                        if (Game.unlockCounters[Game.slot][0] > maxState) {
                            Game.unlockCounters[Game.slot][0] = (short) maxState;
                        }
                        short nextMode = (short) (Game.randomBetween(0, 0 + Game.unlockCounters[Game.slot][0]));
                        System.out.println("tostate1: " + nextMode + " " + maxState);
                        setState(nextMode);
                        break;
                    }

                    case 16:
                        // Mode 16 reaches this point only after its instructions. nextRound then
                        // calls setState with a random puzzle, because mode 16 runs in stage 2.
                        nextRound();
                        break;

                    default:
                        // Every mode from 0 to 19 has a case above, so only a number outside that
                        // range leaves here for GameScreen 13.
                        Game.show(new GameScreen((byte) 13));
                        break;
                }
            }
        }
    }

  /**
   * Handles input for phases 2 and 4 while the presentation runs. Phase 2 leaves for a GameScreen
   * chosen by stage on a confirm key, or returns to the pause menu on key 29. Phase 4 is the start
   * countdown, driven only by time.
   */
  public void present()
  {
    switch (phase)
    {
      case 2:
        if (Game.canvas.isPressed((byte) 27) || Game.canvas.isPressed((byte) 8) || Game.canvas.isPressed((byte) 21))
        {
          // The destination depends on the stage: 13 for stage 1, 16 for stages 2 and 3, and 14
          // for single puzzles.
          if (stage == 1)
            Game.show(new GameScreen((byte) 13));
          else if (stage == 2 || stage == 3)
            Game.show(new GameScreen((byte) 16));
          else
            Game.show(new GameScreen((byte) 14));
        }
        else if (Game.canvas.isPressed((byte) 29))
        {
          setPhase((short) 0);
        }
        break;

      case 4:
        // Milliseconds since countdownStart. After 2000 the label changes, and after 3000 the screen
        // stops.
        countdownElapsed = Game.now - countdownStart;
        if (countdownElapsed > 2000)
        {
          labels[3] = Game.canvas.getString(147);
          Scene.stateFlag = 1;
        }
        if (countdownElapsed > 3000)
        {
          // onStop ends the presentation and adds the time since it began to offsetTime. The reset
          // below then clears the clock and the counts for every stage except 2, whose clock and
          // counts carry on across its puzzles.
          onStop();
          if (stage != 2)
          {
            // With offsetTime 0 and roundStart equal to now, elapsed works out to 0, so the timer
            // restarts from zero. Stage 2 keeps its counters.
            offsetTime = 0;
            roundStart = Game.now;
            elapsed = Game.now - offsetTime - roundStart;
            lastElapsed = elapsed;
            values[0] = 0;
            answerCount = 0;
            correctCount = 0;
            bestStreak = 0;
            streak = 0;
          }
        }
        break;
    }
  }

  /** Handles menu selection. */
  public void handleSelection()
  {
    // Bounds checks keep selectedIndex within 0..pauseItems.length-1, which is 0..3.
    if ((Game.canvas.isPressed((byte) 1) || Game.canvas.isPressed((byte) 18)) && selectedIndex > 0)
    {
      Scene.stateFlag = 1;
      selectedIndex--;
    }
    else if ((Game.canvas.isPressed((byte) 6) || Game.canvas.isPressed((byte) 24)) && selectedIndex < pauseItems.length - 1)
    {
      Scene.stateFlag = 1;
      selectedIndex++;
    }
    else if (Game.canvas.isPressed((byte) 8) || Game.canvas.isPressed((byte) 27) || Game.canvas.isPressed((byte) 21))
    {
      // Item 0 resumes play through onStop. Item 1 toggles sound and rewrites its own label. Item
      // 2 opens the help pages (phase 1), and item 3 opens phase 2.
      switch (selectedIndex)
      {
        case 0:
          onStop();
          break;
        case 1:
          if (Game.sound.isEnabled())
          {
            Game.sound.setEnabled(false);
            pauseItems[selectedIndex] = new StringBuffer(String.valueOf(Game.canvas.getString(151 + selectedIndex))).append(" off").toString();
            Scene.stateFlag = 1;
          }
          else
          {
            Game.sound.setEnabled(true);
            pauseItems[selectedIndex] = new StringBuffer(String.valueOf(Game.canvas.getString(151 + selectedIndex))).append(" on").toString();
            Scene.stateFlag = 1;
          }
          break;
        case 2:
          setPhase((short) 1);
          break;
        case 3:
          setPhase((short) 2);
          break;
      }
    }
  }

  /** Builds the info text string. */
  void buildHelpText()
  {
    // Rebuilds and wraps the help text on every frame and handles its scrolling and paging. Phase
    // 3 shows one instruction text, 103 + firstRow. enterInstructions set firstRow to mode+1, so
    // that is text 104+mode.
    Sprite[] savedFont = Game.canvas.getFont();
    Game.canvas.setFont(Game.dialogFont);

    text = new StringBuffer();
    int count;
    if (phase == 3)
      text.append(Game.canvas.getString(103 + firstRow));
    else if (firstRow == 0)
      text.append(Game.canvas.getString(103));
    else if (firstRow == 1)
    {
      // Help page 1 joins texts 119 to 124, each followed by a blank line.
      count = 6;
      for (int i = 0; i < count; i++)
      {
        text.append(Game.canvas.getString(119 + i));
        text.append("\n\n");
      }
    }
    else
    {
      // Pages 2 to 6 hold three texts each, page k starting at 104+3(k-2). Page 2 shows 104..106
      // and page 6 shows 116..118, the fifteen texts phase 3 uses for modes 0 to 14.
      count = 3;
      for (int j = 0; j < count; j++)
      {
        text.append(Game.canvas.getString(104 + (firstRow - 2) * 3 + j));
        text.append("\n\n");
      }
    }

    // wrapText returns the line count at a width of 120 pixels. Downward scrolling stops when the
    // last Menu.visibleRows lines are on screen.
    int lineCount = titleText.wrapText(text.toString(), 120);
    // Pages run from 0 to pageCount-1, that is 0..6.
    int pageCount = 7;
    if ((Game.canvas.isHeld((byte) 1) || Game.canvas.isHeld((byte) 18)) && scrollOffset > 0)
    {
      Scene.stateFlag = 1;
      scrollOffset--;
    }
    else if ((Game.canvas.isHeld((byte) 6) || Game.canvas.isHeld((byte) 24)) && scrollOffset < lineCount - Menu.visibleRows)
    {
      Scene.stateFlag = 1;
      scrollOffset++;
    }

    if (phase == 3)
    {
      if (Game.canvas.isPressed((byte) 27) || Game.canvas.isPressed((byte) 8) || Game.canvas.isPressed((byte) 21))
      {
        scrollOffset = 0;
        firstRow = 0;
        // Stage 2 and mode 15 skip the countdown here. Their update step then chooses the puzzle,
        // and setState gives that puzzle its own countdown (stage 2) or instructions.
        if (stage == 2 || mode == 15)
          onStop();
        else
          setPhase((short) 4);
      }
      // Instruction pages are single pages, so both page arrows are hidden.
      arrowVisible[0] = false;
      arrowVisible[1] = false;
    }
    else
    {
      if ((Game.canvas.isPressed((byte) 2) || Game.canvas.isPressed((byte) 20)) && firstRow > 0)
      {
        Scene.stateFlag = 1;
        firstRow--;
        scrollOffset = 0;
      }
      else if (Game.canvas.isPressed((byte) 5) || Game.canvas.isPressed((byte) 22))
      {
        if (firstRow < pageCount - 1)
        {
          Scene.stateFlag = 1;
          firstRow++;
          scrollOffset = 0;
        }
      }
      else if (Game.canvas.isPressed((byte) 29))
      {
        scrollOffset = 0;
        firstRow = 0;
        setPhase((short) 0);
      }
      if (firstRow > 0)
        arrowVisible[0] = true;
      else
        arrowVisible[0] = false;
      if (firstRow < pageCount - 1)
        arrowVisible[1] = true;
      else
        arrowVisible[1] = false;
    }

    // arrowVisible[2] and [3] show whether the text can scroll up or down from its current offset.
    if (scrollOffset > 0)
      arrowVisible[2] = true;
    else
      arrowVisible[2] = false;
    if (scrollOffset < lineCount - Menu.visibleRows)
      arrowVisible[3] = true;
    else
      arrowVisible[3] = false;

    Game.canvas.setFont(savedFont);
  }


    /**
     * Called at every round boundary. Outside stage 3 it first checks the 90-second clock. At
     * time-up it saves the level, grants awards and unlocks, and moves on to the next group of a
     * test run or to a result screen. Otherwise it adjusts the level from levelTrend and writes
     * the next round of the current mode into values and cells.
     */
    void nextRound() {
        if(elapsed >= 90000 && stage != 3) {
            elapsed = 0;

            if(stage != 2 && stage != 3) {
                // Stages 0 and 1 save the level and earn awards. Each mode owns award slots mode*4
                // to mode*4+3.
                Game.puzzleLevels[Game.slot][mode] = level;

                if(bestStreak >= 5 && !Game.awards[Game.slot][mode * 4]) {
                    Game.awards[Game.slot][mode * 4] = true;
                    Game.achievementsChanged = true;
                }

                if(Game.puzzleLevels[Game.slot][mode] == 4 && !Game.awards[Game.slot][mode * 4 + 1]) {
                    Game.awards[Game.slot][mode * 4 + 1] = true;
                    Game.achievementsChanged = true;
                }

                // Slot 3 needs both level 4 and correctCount equal to answerCount.
                if(Game.puzzleLevels[Game.slot][mode] == 4 && correctCount == answerCount && !Game.awards[Game.slot][mode * 4 + 3]) {
                    Game.awards[Game.slot][mode * 4 + 3] = true;
                    Game.achievementsChanged = true;
                }

                if(correctCount == answerCount && !Game.awards[Game.slot][mode * 4 + 2]) {
                    Game.awards[Game.slot][mode * 4 + 2] = true;
                }

                // Unlocking happens only from a group's newest unlocked puzzle. For mode 4, in
                // group 1, the counter must be 2 (mode%3+1). Below 3, the next puzzle of the group
                // is unlocked and named with text 85+mode, the title setPhase uses for mode+1. A
                // full group instead unlocks the next of four bonus items, text 99+k being the
                // title of mode 16+k.
                if(Game.puzzleLevels[Game.slot][mode] >= 2 && Game.unlockCounters[Game.slot][mode / 3] == mode % 3 + 1) {
                    if(Game.unlockCounters[Game.slot][mode / 3] < 3) {
                        Game.showUnlock = true;
                        Game.unlockText = Game.canvas.getString(85 + mode);
                        Game.unlockCounters[Game.slot][mode / 3]++;
                    } else if(Game.unlockCounters[Game.slot][5] < 4) {
                        Game.showBonusUnlock = true;
                        Game.unlockText = Game.canvas.getString(99 + Game.unlockCounters[Game.slot][5]);
                        Game.unlockCounters[Game.slot][5]++;
                    }
                }
            }

            // In a test run the group's score is stored, and groups 0 to 3 hand over to a random
            // unlocked puzzle of the next group. setState keeps the score, and the countdown that
            // follows resets it.
            if(stage == 1 && mode < 12) {
                history[mode / 3] = values[0];

                int maxUnlock = 3;

                if(Game.unlockCounters[Game.slot][mode / 3 + 1] > maxUnlock) {
                    Game.unlockCounters[Game.slot][mode / 3 + 1] = (short)maxUnlock;
                }

                // mode + (3 - mode % 3) is the first mode of the next group; for mode 4 that is 6,
                // and with counter 2 (two unlocked puzzles) the range runs from 6 to 7.
                short nextMode = (short)Game.randomBetween(mode + (3 - mode % 3), mode + (3 - mode % 3) + Game.unlockCounters[Game.slot][mode / 3 + 1]);
                System.out.println("tostate2: " + nextMode + " " + maxUnlock);
                setState(nextMode);
            } else {
                if(stage == 1) {
                    history[mode / 3] = values[0];

                    // shift each score row left and append the latest result
                    for(int i = 0; i < 5; i++) {
                        // Each group's row keeps its last five test scores: [a,b,c,d,e] becomes
                        // [b,c,d,e,h], with h this run's score for the group.
                        for(int j = 1; j < 5; j++) {
                            Game.scores[Game.slot][i * 5 + j - 1] = Game.scores[Game.slot][i * 5 + j];
                        }
                        Game.scores[Game.slot][i * 5 + 4] = history[i];
                    }

                    Game.show(new GameScreen((byte)21));
                    Game.scene.firstRow = 0;
                    return;
                }

                if(stage == 2) {
                    // Stage 2 stores the right answers in outcome slot 0 before going to the result
                    // screen.
                    Game.bonusScores[Game.slot][0] = correctCount;
                    Game.show(new GameScreen((byte)18));
                    Game.scene.firstRow = 0;
                } else {
                    Game.show(new GameScreen((byte)18));
                    Game.scene.firstRow = mode / 3 + 1;
                }
            }

            return;
        }

        // From here the round goes on, and a full repaint is requested for the new state.
        Scene.stateFlag = 1;

        // prevLevel lets mode 7 reload its pictures only when the level change below actually
        // moves the level.
        short prevLevel = level;

        if(stage == 2) {
            // setState switches mode before the switch below, so the new round is generated for
            // the newly drawn puzzle. In stage 2 setState also starts its countdown.
            setState((short)Game.randomInt(15));
        }

		// levelTrend counts right answers less wrong ones; once it passes this mode's threshold in
		// levelThresholds the level moves one step and levelTrend restarts. levelThresholds has 15
		// entries, one per mode from 0 to 14.
		if(stage != 3 && Math.abs(levelTrend) > levelThresholds[mode]) {
			// The level rises only while it is the saved level or one below it, and falls only
			// while it is the saved level or one above it. In a session it therefore stays within
			// one step of Game.puzzleLevels. A rise also starts flashTimer, which shows the
			// level-up picture.
			if(levelTrend > 0 && level < 4 && (level == Game.puzzleLevels[Game.slot][mode] || level == Game.puzzleLevels[Game.slot][mode] - 1)) {
				flashTimer = 1;    
				level++;
                levelTrend = 0;
			} else if(levelTrend < 0 && level > 0 && (level == Game.puzzleLevels[Game.slot][mode] || level == Game.puzzleLevels[Game.slot][mode] + 1)) {
				level--;
                levelTrend = 0;
			}
		}

        int fillPercent, tmp;

		switch(mode) {
		case 0: // colored squares
            fillPercent = 0;
            switch(level) {
            case 0:
                // values[4] is the side of the used square inside the boardSize grid; fillPercent is
                // the percent of filled cells.
                values[4] = 3;
                fillPercent = 25;
                break;
            case 1:
                values[4] = 4;
                fillPercent = 50;
                break;
            case 2:
                values[4] = 4;
                fillPercent = 25;
                break;
			case 3:
				values[4] = 5;
				fillPercent = 75;
				break;
            case 4:
                values[4] = 5;
                fillPercent = 50;
                break;
            }

            // A cursor left outside a smaller square by a previous level is pulled back onto the
            // square's last column or row.
            if(values[2] > values[4] - 1) {
                values[2] = (byte)(values[4] - 1);
            }

            if(values[3] > values[4] - 1) {
                values[3] = (byte)(values[4] - 1);
            }

            // All 25 cells are first cleared to picture -1 and mark 0, so cells outside the square
            // stay inactive.
            for(int i = 0; i < boardSize; i++) {
                for(int j = 0; j < boardSize; j++) {
                    cells[i * boardSize + j][1] = 0;
                    cells[i * boardSize + j][0] = -1;
                }
            }

            for(int i = 0; i < boardSize; i++) {
                // For the square's last line, hasLongRun checks the lines generated so far. If
                // none qualifies, this line is filled completely instead of at random, so every
                // grid has at least one line that passes.
                if(i == values[4] - 1 && !hasLongRun()) {
                    for(int j = 0; j < values[4]; j++) {
                        cells[i * boardSize + j][0] = 1;
                    }
                } else {

					for(int j = 0; j < boardSize; j++) {
						if(i < values[4] && j < values[4]) {
							// Each cell is filled with fillPercent chance. Level 3, for example,
							// fills about three of every four cells of its 5x5 square.
							if(Game.randomInt(100) < fillPercent) {
								cells[i * boardSize + j][0] = 1;
							} else {
								cells[i * boardSize + j][0] = 0;
							}
						} else {
							cells[i * boardSize + j][0] = -1;
						}
					}
                }
            }
			return;
        case 1: { // eye
            // The bound of randomInt grows with the level, from 1 at level 0 to 4 at levels 3 and
            // 4, so higher levels draw from more figure types.
            switch(level) {
            case 0:
                values[2] = (short)Game.randomInt(1);
                break;
			case 1:
                values[2] = (short)Game.randomInt(2);
				break;
			case 2:
                values[2] = (short)Game.randomInt(3);
				break;
			case 3:
                values[2] = (short)Game.randomInt(4);
				break;
			case 4:
                values[2] = (short)Game.randomInt(4);
				break;
            }

            short refX = 0;
            short refY = 0;
            int spreadX = 0;
            int spreadY = 0;

            // -1 opens input. The movable point in values[15], values[16] is placed further down,
            // once the target is known.
            values[1] = -1;

            // values[2] picks the figure type; each case sets the reference point (refX,
            // refY) and the random distance (spreadX, spreadY) for the candidate point in
            // values[15] and values[16].
            switch(values[2]) {
            case 0:
                values[3] = (short)Game.randomInt(Game.screenWidth / 2);
                values[4] = (short)Game.randomInt(boxTop / 2);

                // Circle: values[3],[4] is the corner of its bounding box and values[5] =
                // values[6] its size, as drawArc takes them. The target values[17],[18] is the
                // centre, so corner (20, 10) with size 40 gives (40, 30).
                if(Game.screenWidth < Game.screenHeight) {
                    values[6] = values[5] = (short)Game.randomBetween(Game.screenWidth / 20, Game.screenWidth / 2);
                } else {
                    values[6] = values[5] = (short)Game.randomBetween(boxTop / 20, boxTop / 2);
                }

                values[17] = (short)(values[3] + values[5] / 2);
                values[18] = (short)(values[4] + values[6] / 2);

                spreadX = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                spreadY = Game.randomBetween(boxTop / 10, boxTop / 5);

                refX = values[17];
                refY = values[18];
                break;
            case 1:
                // Parallelogram: three corners in values[3..8] are drawn as two sides.
                // values[7],[8] start as a random offset from the second corner, negated half the
                // time. The target is the fourth corner, first + third - second: (50,40), (30,60)
                // and (70,80) give (90,60).
                values[3] = (short)(Game.randomInt(Game.screenWidth / 4) + Game.screenWidth / 4);
                values[4] = (short)(Game.randomInt(boxTop / 4) + boxTop / 4);
                values[5] = (short)(values[3] - Game.randomBetween(Game.screenWidth / 10, 2 * Game.screenWidth / 10));
                values[6] = (short)(values[4] + Game.randomBetween(boxTop / 10, 2 * boxTop / 10));
                values[7] = (short)(Game.randomBetween(Game.screenWidth / 10, 2 * Game.screenWidth / 10));
                values[8] = (short)(Game.randomBetween(boxTop / 10, 2 * boxTop / 10));
        
                if(Game.randomInt(2) == 0) {
                    values[7] = (short)-values[7];
                    values[8] = (short)-values[8];          
                }       

                values[8] += values[6];
                values[7] += values[5];    
                
                // Clamping is done before the fourth corner is derived, so the target follows the
                // corners as they are drawn.
                clampValues(3);
                    
                int offsetX = values[5] - values[3];
                int offsetY = values[6] - values[4];

                values[9] = (short)(values[7] - offsetX);
                values[10] = (short)(values[8] - offsetY);
    
                spreadX = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                spreadY = Game.randomBetween(boxTop / 10, boxTop / 5);
    
                refX = values[9];
                refY = values[10];
                break;
            case 2:
                // Three lines: a hidden meeting point values[17],[18] and three edge points in
                // values[3..8] on opposite screen sides. Each drawn segment stops 25 to 75 percent
                // of the way to the meeting point. Example: edge (0, 20), point (100, 60) and 50
                // percent end the segment at (50, 40).
                values[17] = (short)Game.randomBetween(8, Game.screenWidth - 9);
                values[18] = (short)Game.randomBetween(8, boxTop - 9);
                spreadX = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                spreadY = Game.randomBetween(boxTop / 10, boxTop / 5);
                refX = values[17];
                refY = values[18];
        
                tmp = Game.randomInt(2);
        
                values[3] = tmp == 0 ? 0 : (short)Game.screenWidth;
                values[4] = (short)Game.randomInt(boxTop / 2 - boxTop / 20);
                values[5] = tmp == 0 ? (short)Game.screenWidth : (short)0;
                values[6] = (short)Game.randomInt(boxTop - 1);
                values[7] = tmp == 0 ? (short)0 : (short)Game.screenWidth;
                values[8] = (short)Game.randomBetween(boxTop / 2 + boxTop / 20, boxTop - 1);

                tmp = Game.randomBetween(25, 75);
                values[9] = (short)(((values[17] - values[3]) * tmp / 100) + values[3]);
                values[10] = (short)(((values[18] - values[4]) * tmp / 100) + values[4]);

                tmp = Game.randomBetween(25, 75);
                values[11] = (short)(((values[17] - values[5]) * tmp / 100) + values[5]);
                values[12] = (short)(((values[18] - values[6]) * tmp / 100) + values[6]);

                tmp = Game.randomBetween(25, 75);
                values[13] = (short)(((values[17] - values[7]) * tmp / 100) + values[7]);
                values[14] = (short)(((values[18] - values[8]) * tmp / 100) + values[8]);

                break;
            case 3:
                // Triangle: the target is the centroid, the mean of the three corners after
                // clamping. (10,10), (40,20) and (16,42) give (22,24).
                values[3] = (short)Game.randomInt(Game.screenWidth / 2); // x
                values[4] = (short)Game.randomInt(boxTop / 2);  // y

                values[5] = (short)(values[3] + Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5)); // x
                values[6] = (short)(values[4] + Game.randomBetween(boxTop / 10, boxTop / 5)); // y

                values[7] = (short)(values[3] + Game.randomInt(Game.screenWidth / 6) - Game.screenWidth / 10); // x
                values[8] = (short)(values[4] + Game.randomBetween(boxTop / 6, boxTop / 5)); // y

                clampValues(3);

                // find center

                values[17] = (short)((values[3] + values[5] + values[7]) / 3);
                values[18] = (short)((values[4] + values[6] + values[8]) / 3);

                // At level 4 the point starts where the player last left it, with no random
                // spread, since values[15] and values[16] are kept between rounds.
                if(level != 4) {
                    spreadX = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                    spreadY = Game.randomBetween(boxTop / 10, boxTop / 5);

                    refX = values[17];
                    refY = values[18];
                } else {
                    spreadX = 0;
                    spreadY = 0;

                    refX = values[15];
                    refY = values[16];
                }

                break;
            }

            // The point starts spreadX and spreadY away from the reference, in random directions.
            // A start past the screen width or boxTop, or below 0, is moved to the other side of
            // the reference.
            if(Game.randomInt(2) == 1) {
                values[15] = (short)(refX + spreadX); // x
            } else {
                values[15] = (short)(refX - spreadX); // x
            }

            if(Game.randomInt(2) == 1) {
                values[16] = (short)(refY + spreadY);  // y
            } else {
                values[16] = (short)(refY - spreadY);  // y
            }

            if(values[15] > Game.screenWidth) {
                values[15] -= spreadX * 2;
            }

            if(values[15] < 0) {
                values[15] += spreadX * 2;
            }

            if(values[16] > boxTop) {
                values[16] -= spreadY * 2;
            }

            if(values[16] < 0) {
                values[16] += spreadY * 2;
            }

			// The instruction text is chosen by figure type: text 160 + values[2].
			messageBox.wrapText(Game.canvas.getString(160 + values[2]), Game.screenWidth);
			return;
        }
		case 2:
            // Two levers below level 3 and three from then on, all in one row (values[5] = 1).
            if(level < 3) {
                values[4] = 2;
                values[5] = 1;
            } else {
                values[4] = 3;
                values[5] = 1;
            }

            if(values[2] > values[4]) {
                values[2] = values[4];
            }

            if(values[3] > values[5]) {
                values[3] = values[5];
            }

            textBuffer.setLength(0);
            values[1] = -1;

            for(int j = 0; j < values[5]; j++) {
                for(int k = 0; k < values[4]; k++) {
					// Each lever gets a random target (entry 0), starting state (1) and wording
					// (2). Wording 0 shows the target's text; wording 1 shows text 294 followed by
					// the other value's text. From level 1 it also gets a font index 0..3 (3),
					// where 0 means normalFont.
					cells[k * 1 + j][0] = Game.randomInt(2);
					cells[k * 1 + j][1] = Game.randomInt(2);
					cells[k * 1 + j][2] = Game.randomInt(2);
                    if(level >= 1) {
                        cells[k * 1 + j][3] = Game.randomInt(4);
                    } else {
                        cells[k * 1 + j][3] = 0;
                    }
                }
            }

			return;
		case 3:
        case 4:

            // Mode 3 builds two expressions, in values[2..4] and values[6..8]; mode 4 builds one,
            // in values[2..4]. Each block is left operand, right operand, operator.
            for(int p = 0; p < (mode == 3 ? 2 : 1); p++) {
                int operatorCount = 0, zeroChance = 0, maxValue = 0;

                switch(level) {
                case 0:
                    if(mode == 3) {
                        // In mode 3 at level 0 the left operand is always 0, which paint hides
                        // along with the operator below level 2, so only the right number shows.
                        // At level 1 this happens half the time.
                        zeroChance = 100;
                    } else {
                        zeroChance = 0;
                    }

                    operatorCount = 2;
                    maxValue = 10;
                    break;
                case 1:
                    if(mode == 3) {
                        zeroChance = 50;
                    } else {
                        zeroChance = 0;
                    }

                    operatorCount = 2;

                    if(mode == 3) {
                        maxValue = 100;
                    } else {
                        maxValue = 50;
                    }
                    break;
                case 2:
                    zeroChance = 0;
                    operatorCount = 3;
                    maxValue = 10;
                    break;
                case 3:
                    zeroChance = 0;
                    operatorCount = 4;
                    maxValue = 10;
                    break;
                case 4:
                    zeroChance = 0;
                    operatorCount = 4;
                    maxValue = 100;
                    break;
                }

                values[1] = -1;

                // values[5] lies between the two blocks. In mode 4 it is the typed answer and is
                // emptied here; in mode 3 it is the comparison choice and is kept.
                if((mode != 3)) {
                    values[5] = -1;
                }

                // operators: 0 = +, 1 = -, 2 = *, 3 = /
                values[4 + p * 4] = (short)Game.randomInt(operatorCount);

                if(values[4 + p * 4] == 3) {
                    // Division takes its dividend from 50..99 and skips the zero chance.
                    values[2 + p * 4] = (short)Game.randomBetween(50, 100);
                } else {
                    if(Game.randomInt(100) < zeroChance) {
                        values[2 + p * 4] = 0;
                    } else {
                        values[2 + p * 4] = (short)Game.randomBetween(1, maxValue);
                    }
                }

                // intendedResult is the result for + and -; the right operand is derived from it.
                short intendedResult = (short)Game.randomBetween(1, maxValue);
                
                switch(values[4 + p * 4]) {
                case 0:
                    // For + the right operand is intendedResult minus the left one, which may be
                    // negative.
                    values[3 + p * 4] = (short)(intendedResult - values[2 + p * 4]);
                    break;
                case 1:
                    // For minus, the right operand is left minus result: left 3 and result 7 give
                    // -4, which the sign step below turns into 3 + 4.
                    values[3 + p * 4] = (short)(values[2 + p * 4] - intendedResult);
                    break;
                case 2:

                    if(mode == 4) {
                        values[3 + p * 4] = (short)Game.randomBetween(1, maxValue);
                    } else {
                        values[3 + p * 4] = (short)Game.randomBetween(0, maxValue);
                    }
                    
                    break;

                case 3:
    
                    {
                        int found = 0;
                        int misses = 0;

                        // Divisors 1..9 are tried until one divides the left operand evenly. After
                        // six misses the divisor becomes 1, so the quotient is always whole.
                        while(found == 0) {
                            values[3 + p * 4] = (short)Game.randomBetween(1, 10);

                            if(values[2 + p * 4] % values[3 + p * 4] == 0) {
                                found = 1;
                            } else {
                                misses++;
                            }
                            
                            if(misses > 5) {
                                values[3 + p * 4]  = 1;
                                found = 1;
                            }
                        }
                    }

                    break;
                }

                // A negative right operand is made positive and the operator switched between +
                // and -, which keeps the value at intendedResult. 8 + (3-8) becomes 8 - 5 = 3, and
                // 3 - (3-7) becomes 3 + 4 = 7. Only + and - can produce a negative here.
                if(values[3 + p * 4] < 0) {
                    values[3 + p * 4] = (short)Math.abs(values[3 + p * 4]);
                    values[4 + p * 4] = (short)((values[4 + p * 4] + 1) % 2);
                }

                System.out.println(values[2 + p * 4] + " " + values[4 + p * 4] + " " + values[3 + p * 4]);
            }
            return;
		case 5: { // matrix math

            values[1] = -1;
            values[2] = 0;

            // freeDice is how many dice are random before the rest are forced toward the target.
            // subtractChance and reverseChance are the percents for the two kinds other than
            // adding.
            int freeDice = 3;
            int count = 0;
            int targetLimit = 10;
            int reverseChance = 5;
            int subtractChance = 5;

            switch(level) {
            case 0:    
                subtractChance = 0;
                reverseChance = 0;
                targetLimit = 10;
                freeDice = 2;
                break;
            case 1:
                subtractChance = 5;
                reverseChance = 0;
                targetLimit = 10;
                freeDice = 2;
                break;
            case 2:
                subtractChance = 5;
                reverseChance = 0;
                targetLimit = 10;
                freeDice = 3;
                break;
            case 3:
                subtractChance = 5;
                reverseChance = 5;
                targetLimit = 10;
                freeDice = 4;
                break;
            case 4:
                subtractChance = 10;
                reverseChance = 10;
                targetLimit = 10;
                freeDice = 4;
                break;
            }

            int sum = 0;
            values[2] = (short)Game.randomInt(targetLimit);
            values[5] = -1;

            // Dice are made row by row, at index column*3+row, as paint reads them. Once the sum
            // hits the target with at least two dice, the remaining cells stay empty. After
            // freeDice dice, each die steps toward the target by at most 6. Example, target 7: +4,
            // +6, then a forced -3 reaches 7, and the fourth cell stays empty.
            for(int i = 0; i < 3; i++) {
                for(int j = 0; j < 3; j++) {
                    if(sum == values[2] && count >= 2) {
                        cells[j * 3 + i][0] = 0;
                        cells[j * 3 + i][1] = 0;
                    } else {
                        if(count >= freeDice) {
                            if(sum > values[2]) {
                                cells[j * 3 + i][1] = 1;
                            } else {
                                cells[j * 3 + i][1] = 0;
                            }

                            if(Math.abs(values[2] - sum) < 6) {
                                cells[j * 3 + i][0] = Math.abs(values[2] - sum);
                            } else {
                                cells[j * 3 + i][0] = 6;
                            }
                        } else {
                            int roll = Game.randomInt(100);

                            if(roll < subtractChance) {
                                cells[j * 3 + i][1] = 1;
                            } else if(roll < subtractChance + reverseChance) {
                                cells[j * 3 + i][1] = 2;
                            } else {
                                cells[j * 3 + i][1] = 0;
                            }

                            cells[j * 3 + i][0] = Game.randomInt(6) + 1;
                        }

                        switch(cells[j * 3 + i][1]) {
                        case 0:
                            sum += cells[j * 3 + i][0];
                            break;
                        case 1:
                            sum -= cells[j * 3 + i][0];
                            break;
                        case 2:
                            // A reversed die counts as 7 minus its pips, the opposite face, so a 2
                            // adds 5.
                            sum += 7 - cells[j * 3 + i][0];
                            break;
                        }

                        count++;
                    }
                }
            }

			return;
        }
		case 6: { // unmatching squares
            values[5] = 0;
            // The picture stays visible for 30 frames before update hides it.
            values[1] = 30;

            int maxFilled = 0;
            int squareCount = 0;
            int fillChance = 0;

            switch(level) {
            case 0:
                // values[4] is the square side, maxFilled the most filled cells allowed and
                // fillChance the percent of filled cells.
                values[4] = 2;
                maxFilled = 4;
                fillChance = 25;
                break;
            case 1:
                values[4] = 3;
                maxFilled = 9;
                fillChance = 33;
                break;
            case 2:
                values[4] = 4;
                maxFilled = 9;
                fillChance = 33;
                break;
			case 3:
				values[4] = 4;
				maxFilled = 16;
				fillChance = 66;
				break;
            case 4:
                values[4] = 5;
                maxFilled = 25;
                fillChance = 33;
                break;
            }

            if(values[2] > values[4] - 1) {
                values[2] = (short)(values[4] - 1);
            }

            if(values[3] > values[4] - 1) {
                values[3] = (short)(values[4] - 1);
            }

            // The player's layer starts empty, so hasMismatch accepts a grid only when at least
            // one cell is filled. Generation repeats until then.
            do { 
                squareCount = 0;
                for(int j = 0; j < activeGridSize; j++) {
                    for(int k = 0; k < activeGridSize; k++) { 
                        cells[j * activeGridSize + k][1] = 0;

                        if(j < values[4] && k < values[4]) {
                            // At most maxFilled cells are filled.
                            if(squareCount < maxFilled && Game.randomInt(100) < fillChance) {
                                cells[j * activeGridSize + k][0] = 1;
                                squareCount++;
                            } else {
                                cells[j * activeGridSize + k][0] = 0;
                            }
                        } else {
                            cells[j * activeGridSize + k][0] = -1;
                        }
                    }
                }
            } while(!hasMismatch());

			return;
        }
		case 7: { // arrows or 3d shapes
            values[1] = -1;
            int choiceCount = 0;
            tmp = 0;
            
            // Each level's choiceCount is the number of answer choices, and tmp the first text index
            // of that level's names.
            
            switch(level) {
            case 0:
                choiceCount = 24;

                // Pictures are reloaded only when the level differs from prevLevel. setState
                // already loaded the pack for the starting level.
                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadSprites(27649);
                    animations[0] = ResourceLoader.loadSpriteSet(27648);
                    animations[0].setFrames(imageSets[0]);
                }

                tmp = 174;
                break;
            case 1:
                choiceCount = 12;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadSprites(26625);
                    animations[0] = ResourceLoader.loadSpriteSet(26624);
                    animations[0].setFrames(imageSets[0]);
                }

                tmp = 203;
                break;
            case 2:
                choiceCount = 9;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadSprites(29697);
                    animations[0] = ResourceLoader.loadSpriteSet(29696);
                    animations[0].setFrames(imageSets[0]);
                }

                tmp = 219;
                break;
            case 3:
                choiceCount = 16;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadSprites(28673);
                    animations[0] = ResourceLoader.loadSpriteSet(28672);
                    animations[0].setFrames(imageSets[0]);
                }

                tmp = 233;
                break;
            case 4:
                choiceCount = 23;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadSprites(25601);
                    animations[0] = ResourceLoader.loadSpriteSet(25600);
                    animations[0].setFrames(imageSets[0]);
                }

                tmp = 253;
                break;

            }

            // values[2] is the item to find. It goes into one random slot of values[4..6], and the
            // other two slots get different items.
            values[2] = (short)Game.randomInt(choiceCount);

            int answerSlot = Game.randomInt(3);

            for(int i = 0; i < 3; i++) {
                values[4 + i] = -1;
            }

            for(int j = 0; j < 3; j++) {
                if(j == answerSlot) {
                    values[4 + j] = values[2];
                } else {
                    // Other slots get random items distinct from each other and from the answer,
                    // so choiceCount must be at least 3 or this loops forever.
                    do {
                        values[4 + j] = (short)Game.randomInt(choiceCount);
                    } while(!isUniqueValue(4, 6, 4 + j) || values[4 + j] == values[2]);
                }
            }

            textBuffer.setLength(0);
            // textBuffer keeps the item's name, text tmp + values[2], for paint to show above the
            // picture.
            textBuffer.append(Game.canvas.getString(tmp + values[2]));

			return;
        }
		case 8: { // clusters

			// itemCount is how many cells the 10x10 board receives, five plus the level.
			int itemCount = 5;

            switch(level) {
			case 0:
                itemCount = 5;
                break;
			case 1:
                itemCount = 6;
                break;
			case 2:
                itemCount = 7;
                break;
			case 3:
                itemCount = 8;
                break;
			case 4:
                itemCount = 9;
                break;
            }

            if(values[2] > 10) {
                values[2] = 10;
            }
    
            if(values[3] > 10) {
                values[3] = 10;
            }
    
            // A round starts with the board sliding in (state -2) from x -50, followed by a
            // 20-frame look.
            values[1] = 20;
            values[6] = -2;
            values[7] = -50;
    
            short cellCount = 0;
        
            // Every cell is emptied. update and paint treat cells[..][0] < 0 as empty.
            for(int q = 0; q < 10; q++) {
                for(int r = 0; r < 10; r++) {
                    cells[r * 10 + q][0] = -1;
                    cells[r * 10 + q][1] = -1;
                }
            }
    
            while(cellCount < itemCount) {
                short x = (short)Game.randomInt(10);
                short y = (short)Game.randomInt(10);
        
                // A cell is placed only where none is yet, so exactly itemCount different cells are
                // filled; the last placed one is stored in values[4], values[5].
                if(cells[x * 10 + y][0] < 0) {
                    cells[x * 10 + y][0] = Game.randomInt(16);
                    cells[x * 10 + y][1] = Game.randomInt(4);
                    values[4] = x;
                    values[5] = y;
                    cellCount++;
                }
            }
	
			return;
        }
        case 9: // scratch cards

			switch(level) {
			case 0:
                // values[2] caps the total number of blocks, and values[4] is the percent chance
                // of each block try.
                values[2] = 5;
                values[4] = 25;
                break;
			case 1:
                values[2] = 10;
                values[4] = 50;
                break;
			case 2:
                values[2] = 15;
                values[4] = 50;
                break;
			case 3:
                values[2] = 20;
                values[4] = 25;
                break;
			case 4:
                values[2] = 30;
                values[4] = 50;
                break;
            }


			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					cells[0][i * 5 + j] = 0;
					// Each stack starts lifted by half the screen height plus 0..9 pixels and
					// falls at a speed from randomBetween(4, 8).
					cells[1][i * 5 + j] = Game.screenHeight / 2 + Game.randomInt(10);
					cells[2][i * 5 + j] = Game.randomBetween(4, 8);
				}
			}

			values[3] = 0;
			values[1] = -1;
			values[5] = -1;

			// Passes over the 5x5 grid repeat until at least two blocks exist. A block may go on
			// layer 0 at x 0 or y 0, or next to a non-empty stack at x-1 or y-1. Higher layers are
			// tried only after enough lower ones were added. values[3] counts every block.
			while(values[3] < 2) {
				for(int x = 0; x < 5; x++) {
					for(int y = 0; y < 5; y++) {			
						int addedBlocks = 0;

						for(int z = 0; z < 3; z++) {
							if((values[3] < values[2]) && ((x == 0 || y == 0) && z == 0 || x > 0 && cells[0][(x - 1) * 5 + y] != 0 && (z == 0 || z > 0 && addedBlocks >= z - 1) || y > 0 && cells[0][x * 5 + (y - 1)] != 0 && (z == 0 || addedBlocks >= z - 1))) {
								if(Game.randomInt(100) < values[4]) {
									addedBlocks++;
									values[3]++;
								}
							}
						}

						cells[0][x * 5 + y] += addedBlocks;
					}
				}
			}

            // verify

            for(int i = 0; i < 4; i++) {
                // Heights are then limited. A stack one step further in x, y or both that is
                // taller than a non-empty stack is cut to one below it, and values[3] drops by the
                // removed blocks so it stays the exact total. Heights 2 at (0,0) and 3 at (1,1)
                // make (1,1) height 1 and subtract 2.
                for(int j = 0; j < 4; j++) {
                    if(cells[0][i * 5 + j] != 0) {
                        if(cells[0][(i + 1) * 5 + (j + 1)] > cells[0][i * 5 + j]) {
                            values[3] -= (cells[0][(i + 1) * 5 + (j + 1)] - (cells[0][i * 5 + j] - 1));
                            cells[0][(i + 1) * 5 + (j + 1)] = cells[0][i * 5 + j] - 1;
                        }
    
                        if(cells[0][(i + 1) * 5 + j] > cells[0][i * 5 + j]) {
                            values[3] -= (cells[0][(i + 1) * 5 + j] - (cells[0][i * 5 + j] - 1));
                            cells[0][(i + 1) * 5 + j] = cells[0][i * 5 + j] - 1;
                        }
    
                        if(cells[0][i * 5 + (j + 1)] > cells[0][i * 5 + j]) {
                            values[3] -= (cells[0][i * 5 + (j + 1)] - (cells[0][i * 5 + j] - 1));
                            cells[0][i * 5 + (j + 1)] = cells[0][i * 5 + j] - 1;
                        }
                    }
	    		}
			}

			return;
        case 10:
            break;
		case 11: { // flowchart

            // Chain markers from the previous chart, actors 4 and up, are cleared.
            for(int i = 4; i < actors.length; i++) {
                actors[i] = null;
            }

            // itemCount is the number of chart items and symbolCount the number of symbol kinds;
            // chance is the percent of extra links.
            int itemCount = 0, symbolCount = 0;
            symbolCount = 8;
            itemCount = 10;
            int chance = 10;

            switch(level) {
            case 0:
                itemCount = 5;
                chance = 50;
                break;
            case 1:
                itemCount = 5;
                chance = 10;
                break;
            case 2:
                itemCount = 10;
                chance = 50;
                break;
            case 3:
                itemCount = 10;
                chance = 25;
                break;
            case 4:
                itemCount = 15;
                chance = 25;
                break;
            }

            if(values[2] > 5) {
                values[2] = 5;
            }


            if(values[3] > 6) {
                values[3] = 6;
            }

            chain = new short[itemCount][2];

            for(int j = 0; j < chain.length; j++) {
                chain[j][0] = -1;
            }

            values[4] = -1;
            values[5] = -1;
            values[6] = -1;
            values[7] = -1;
            values[1] = -1;
    
            int[][] chartItems = new int[itemCount][4];
    
            for(int i = 0; i < 6; i++) {
                for(int j = 0; j < 5; j++) {
                    for(int k = 0; k < 5; k++) {
                        cells[j * 6 + i][k] = -1;
                    }
                }
            }
    
            for(int j = 0; j < chartItems.length; j++) {
                for(int k = 0; k < chartItems[j].length; k++) {
                    chartItems[j][k] = -1;
                }
            }
    
            // Each item's entry 1 copies the previous item's symbol when its own differs, so the
            // items in generation order always form a valid chain. Entries 2 and 3 get extra
            // random symbols with 'chance' percent.
            for(int i = 0; i < chartItems.length; i++) {
                chartItems[i][0] = Game.randomInt(symbolCount);
    
                if(i > 0) {
                    if(chartItems[i][0] != chartItems[i - 1][0]) {
                        chartItems[i][1] = chartItems[i - 1][0];
                    }
                }
    
                for(int j = 2; j < 4; j++) {
                    if(Game.randomInt(100) < chance) {
                        chartItems[i][j] = Game.randomInt(symbolCount);
                    }
                }
    
                int found = 0;
                
                // Items go to random free positions of the 5x6 grid. Used flag 0 marks a placed
                // item the player has not yet chained.
                while(found == 0) {
                    int a = Game.randomInt(5);
                    int b = Game.randomInt(6);
                    
                    if(cells[a * 6 + b][0] == -1) {
                        found = 1;
                        
                        for(int j = 0; j < 4; j++) {
                            cells[a * 6 + b][j] = chartItems[i][j];
                        }
    
                        cells[a * 6 + b][4] = 0;
                    }
                }
            }

            return;
        }
		case 12: { // time puzzle

			// diff, the most the second amount may differ from the first, narrows with the level:
			// 100, 75, 50, 25, 10.
			int diff = 50;
            short referenceValue = (short)Game.randomBetween(100, 200);
	
			switch(level) {
			case 0:
				diff = 100;
				}
	
			switch(level) {
			case 1:
				diff = 75;
				}
	
			switch(level) {
			case 2:
				diff = 50;
				}
	
			switch(level) {
			case 3:
				diff = 25;
				}
	
			switch(level) {
			case 4:
				diff = 10;
				}
	
			values[14] = 0;
            values[1] = -1;
            values[2] = referenceValue;
			
            // The amount values[2], 100..199, is split into counts of 100, 50, 20, 10 and 1 in
            // values[4..8]. With no 100 drawn, 173 becomes two 50s, three 20s (the remainder 73 is
            // at least 60), one 10 and three 1s.
            values[4] = (short)Game.randomInt(referenceValue / 100);
            values[5] = (short)((referenceValue - values[4] * 100) / 100 * 2);
			
			if((referenceValue - ((values[4] * 100) + (values[5] * 50))) < 60) {
				values[6] = (short)Game.randomInt((referenceValue - ((values[4] * 100) + (values[5] * 50))) / 20);
			} else {
                values[6] = (short)((referenceValue - ((values[4] * 100) + (values[5] * 50))) / 20);
			}
			
            values[7] = (short)((referenceValue - ((values[4] * 100) + (values[5] * 50) + (values[6] * 20))) / 10);
            values[8] = (short)(referenceValue - ((values[4] * 100) + (values[5] * 50) + (values[6] * 20) + (values[7] * 10)));
			
			// The second amount is drawn within diff of the first until it differs, so the two
			// sides never tie. Its counts go into values[9..13] the same way.
			do {
				referenceValue = (short)Game.randomBetween(referenceValue - diff, referenceValue + diff);
                values[3] = referenceValue; 
			} while(referenceValue == values[2]);
			
            values[9] = (short)Game.randomInt(values[3] / 100);
            values[10] = (short)((values[3] - values[9] * 100) / 100 * 2); 
			
            if((values[3] - ((values[9] * 100) + (values[10] * 50))) < 60) {
                values[11] = (short)Game.randomInt((values[3] - ((values[9] * 100) + (values[10] * 50))) / 20);
			} else {
                values[11] = (short)((values[3] - ((values[9] * 100) + (values[10] * 50))) / 20);
			}
			
            values[12] = (short)((values[3] - ((values[9] * 100) + (values[10] * 50) + (values[11] * 20))) / 10);
            values[13] = (short)(values[3] - ((values[9] * 100) + (values[10] * 50) + (values[11] * 20) + (values[12] * 10)));
			
			// For each side, the 18 slots (3 columns of 6) each take a random denomination that
			// still has unplaced count, or -1 once all are placed.
			for(int j = 0; j < 2; j++) {
				int[] usedCounts = new int[5];
			
				for(int row = 0; row < 6; row++) {
					for(int column = 0; column < 3; column++) {
						
						short remaining = 0;
						
						for(short i = 0; i < 5; i++) {
							switch(j) {
							case 0:
                                if(usedCounts[i] < values[4 + i]) {
									remaining++;
								}
			
								break;
							case 1:
                                if(usedCounts[i] < values[9 + i]) {
									remaining++;
                                }
								
								break;
							}
						}
						
						short[] available = new short[remaining];
						
						short c = 0;
							
						for(short i = 0; i < 5; i++) {
							switch(j) {
							case 0:
                                if(usedCounts[i] < values[4 + i]) {
									available[c] = i;
									c++;
								}
			
								break;
							case 1:
                                if(usedCounts[i] < values[9 + i]) {
									available[c] = i;
									c++;
								}
								
								break;
							}
						}
						
						if(available.length > 0) {
							c = available[(short)Game.randomInt(available.length - 1)];
							cells[j][column * 6 + row] = c;
							usedCounts[cells[j][column * 6 + row]]++;
						} else {
							cells[j][column * 6 + row] = -1;	
						}
					}
				}
				
				int r = 0;
				r++;
			}
			
            // rows 2 and 3 are derived from rows 0 and 1

            for(int i = 0; i < 6; i++) {
                // Planes 2 and 3 choose the picture behind each value. Below level 3 it follows
                // the denomination: 100 gives 0, 50 and 20 give 1, 10 and 1 give 2. From level 3
                // it is random. 3 marks an empty slot, which paint skips.
                for(int j = 0; j < 3; j++) {
                    for(int k = 2; k < 4; k++) {
						if(level < 3) {
                        	switch(cells[k - 2][j * 6 + i]) {
                        	case 0:
                            	cells[k][j * 6 + i] = 0;
                            	break;
							case 1:
								cells[k][j * 6 + i] = 1;
								break;
                        	case 2:
                            	cells[k][j * 6 + i] = 1;
                            	break;
                        	case 3:
                            	cells[k][j * 6 + i] = 2;
                            	break;
                        	case 4:
                            	cells[k][j * 6 + i] = 2;
                            	break;
                        	default:
                            	cells[k][j * 6 + i] = 3;
                            	break;
                        	}
						} else {
							if(cells[k - 2][j * 6 + i] >= 0 && cells[k - 2][j * 6 + i] <= 4) {
								cells[k][j * 6 + i] =  Game.randomInt(3);
							} else {
								cells[k][j * 6 + i] =  3;
							}
						}
                    }
                }
            }
	
			return;
        }
        case 13: { // block logic

			// tileCount sets the block area: 3 gives 3 columns and 1 row, 6 gives 3 columns and 2
			// rows.
			int tileCount = 8;
            values[1] = -1;

			switch(level) {
			case 0:
				tileCount = 3;
                values[4] = 2;
				break;
			case 1:
                tileCount = 3;
                values[4] = 3;
				break;
			case 2:
                tileCount = 3;
                values[4] = (short)(2 + Game.randomInt(2));
				break;
			case 3:
                tileCount = 6;

				if(Game.randomInt(100) < 30) {
                    values[4] = (short)(2 + Game.randomInt(2));
				} else {
                    // Level 3 keeps the previous rule 70 percent of the time, brought into 2..3.
                    // After setState values[4] is 0, so it becomes 2.
                    if(values[4] > 3) {
                        values[4] = 3;
					} else if(values[4] < 2) {
                        values[4] = 2;
					}
				}

                break;
			case 4:
                tileCount = 6;
                values[4] = (short)(2 + Game.randomInt(2));
				break;
            }

            // tileCount 3 gives values[7] = 3 columns and values[8] = 1 row; 6 gives 3 columns and
            // 2 rows.
            values[7] = (short)((tileCount - 1) % 3 + 1);
            values[8] = (short)(tileCount / 3);

            if(values[5] > values[7] - 1) {
                values[5] = (short)(values[7] - 1);
            }

            if(values[6] > values[8] - 1) {
                values[6] = (short)(values[8] - 1);      
            }

            if(values[5] < 0 ) {
                values[5] = 0;
            }

            if(values[6] < 0) {
                values[6] = 0;
            }
    
            int colorCount = 6;

            for(int j = 0; j < 2; j++) {
                for(int k = 0; k < 3; k++) {
                    cells[k][j] = -1;
                }
            }

            for(int j = 0; j < 2; j++) {
                for(int k = 0; k < 3; k++) {
                    if(k < values[7] && j < values[8]) {
                        do {
                            cells[k][j] = Game.randomInt(colorCount);

                        } while(!isUniqueAt(k, j));
                    } else {
                        cells[k][j] = -1;
                    }
                }
            }

            // Both the word (values[2]) and the index that selects the word's font images
            // (values[3]) are drawn from colours on the grid, so an answer cell always exists.
            values[3] = (short)cells[Game.randomInt(values[7])][Game.randomInt(values[8])];
            values[2] = (short)cells[Game.randomInt(values[7])][Game.randomInt(values[8])];

            // values[3] selects which data block is loaded into imageSets[0], the font paint uses
            // for the word.
            switch(values[3]) {
            case 0:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30727));
                break;
            case 1:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30725));
                break;
            case 2:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30723));
                break;
            case 3:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30728));
                break;
            case 4:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30724));
                break;
            case 5:
                imageSets[0] = ResourceLoader.loadSpritesWithImageData(30720, ResourceLoader.loadData(30726));
                break;
            }

			return;
        }
        case 14: { // guitar chord

            values[2] = 5;
			values[1] = -1;

			switch(level) {
			case 0:
                values[2] = 2;
                break;
			case 1:
                values[2] = 3;
                break;
			case 2:
                values[2] = 3;
                break;
			case 3:
                values[2] = 4;
                break;
			case 4:
                values[2] = 5;
                break;
            }

            // Speeds come from randomBetween(-maxValue/2, maxValue/2). For values[2] = 2 that
            // range is -2..1. isUniqueAt rejects zero and any speed whose size another lane
            // already has.
            int maxValue = values[2] * 2 + 1;

            for(int j = 0; j < 5; j++) {
                cells[j][0] = 0;
                cells[j][1] = 0;
            }

            short count = 0;

            // Passes repeat until at least two lanes move. Each idle lane starts moving with a 50
            // percent chance, never more than values[2] lanes in all, and values[2] then holds the
            // count.
            while(count < 2) {
                for(int j = 0; j < 5; j++) {
                    if(cells[j][1] == 0) {
                        if(Game.randomInt(2) == 0 && count < values[2]) {
                            cells[j][0] = Game.randomInt(Game.screenWidth);

                            do {
                                cells[j][1] = Game.randomBetween(-maxValue / 2, maxValue / 2);
                            } while(!isUniqueAt(j, 1));
    
                            count++;
                        } else {
                            cells[j][0] = 0;
                            cells[j][1] = 0;
                        }
                    }
                }
            }

            values[2] = count;
    
			return;
        }
        case 17: { // simple clusters

            short usedCells = 0;

            for(int q = 0; q < 10; q++) {
                for(int r = 0; r < 10; r++) {
                    if(cells[r * 10 + q][0] >= 0) {
                        usedCells++;
                    }
                }
            }

            switch(usedCells / 4) {
            default:
                values[1] = 20;
                // Mode 17 skips the first look: the board slides in already showing the new cell
                // (-4).
                values[6] = -4;
                values[7] = -50;
        
                if(values[2] > 10) {
                    values[2] = 10;
                }
        
                if(values[3] > 10) {
                    values[3] = 10;
                }
        
                // A wrong answer records the right answers in outcome slot 1 and goes to the result
                // screen, but the next cell is still added.
                if(values[2] != values[4] || values[3] != values[5]) {
                    // On the first round setState has set values[2] to values[5] to 0, so cursor
                    // and last cell agree and this branch is not taken.
                    Game.bonusScores[Game.slot][1] = correctCount;                
                    Game.show(new GameScreen((byte)18));
                    Game.scene.firstRow = 0;
                }
        
                int placed = 0;
                
                while(placed == 0) {
                    short x = (short)Game.randomInt(10);
                    short y = (short)Game.randomInt(10);
        
                    if(cells[x * 10 + y][0] < 0) {
                        cells[x * 10 + y][0] = Game.randomInt(16);
                        cells[x * 10 + y][1] = Game.randomInt(4);
                        values[4] = x;
                        values[5] = y;
                        placed = 1;                               
                    }
                }
                break; 
            }

            return;
        }
        case 18: // enter code

            // A wrong code records the right answers in outcome slot 2; the entered letters are then
            // cleared and saved either way.
            if(!matchesLetters(letters, cells[values[2]]))  {
                // On the first round letters and cells are still all zero, so matchesLetters
                // succeeds and no outcome is recorded.
                Game.bonusScores[Game.slot][2] = correctCount;           
                Game.show(new GameScreen((byte)18));
                Game.scene.firstRow = 0;
            }

            for(int i = 0; i < letters.length; i++) {
                letters[i] = 0;
            }

            bufLen = 0;

            // Letter entry restarts into the cleared letters buffer for the next code.
            Game.startLetterEntry(letters);

			break;
        case 19: // puzzle game
            values[4] = 10;

            // Five puzzles are played, values[5] from 0 to 4; after the last the right answers go
            // to outcome slot 3.
            if(values[5] < 4) {
                // values[5] starts at -1 from setState, so the first round shows picture 0.
                values[5]++;
            } else {
                Game.bonusScores[Game.slot][3] = correctCount;            
                Game.show(new GameScreen((byte)18));
                Game.scene.firstRow = 0;
            }


            // Picture row j goes to y = j and column k to x = k, at index k*boardSize+j with
            // boardSize 10, so the picture appears upright.
            for(int j = 0; j < values[4]; j++) {
                for(int k = 0; k < values[4]; k++) {
                    cells[k * boardSize + j][1] = 0;
                    cells[k * boardSize + j][0] = sequences[values[5] * 10 + j][k];
                }
            }

            return;
        default:
            return;
		}

        // modes 10 and 18: fill three rows with random letters or with a text entry
        values[1] = -1;
        // values[7] is the 3-pixel size of the reveal strips paint clips to.
        values[7] = 3;

        // Mode 10 uses character codes 65 to 90 and mode 18 text entries 300 to 308 (randomBetween
        // leaves out the range end).
        int rangeStart = 65;
        int rangeEnd = 91;
        int letterCount = 3;
        int slotCount = 2;

        // Mode 10 puts letterCount random capitals in each row, with -1 after them. slotCount 2
        // shows both reveal strips; 1 shows only the horizontal one.
        if(mode == 10) {
            switch(level) {
            case 0:
                letterCount = 1;
                slotCount = 2;
                break;
            case 1:
                letterCount = 1;
                slotCount = 1;
                break;
            case 2:
                letterCount = 2;
                slotCount = 2;
                break;
            case 3:
                letterCount = 2;
                slotCount = 1;
                break;
            case 4:
                letterCount = 3;
                slotCount = 1;
                break;
            }
        } else {
            rangeStart = 300;
            rangeEnd = 309;
            letterCount = 4;
            slotCount = 2;
        }

        for(int row = 0; row < 3; row++) {
            // Rows are redrawn until isUniqueRow accepts them.
            do {
                if(mode == 10) {
                    for(int col = 0; col < cells[row].length; col++) {
                        if(col < letterCount) {
                            cells[row][col] = Game.randomBetween(rangeStart, rangeEnd);
                        } else {
                            cells[row][col] = -1;
                        }
                    }
                } else {
                    // Mode 18 copies one of texts 300..308 into each row, character by character,
                    // padded with 0.
                    int entry = Game.randomBetween(rangeStart, rangeEnd);

                    for(int col = 0; col < cells[row].length; col++) {
                        if(Game.canvas.getString(entry).length() > col) {
                            cells[row][col] = Game.canvas.getString(entry).charAt(col);
                        } else {
                            cells[row][col] = 0;
                        }
                    }
                }
            } while(!isUniqueRow(row));
        }

        values[2] = (short)Game.randomInt(3);

        // Strip i is active when values[3+i] (its position) is 0 and values[5+i] (its step) is 1.
        // An inactive strip holds -1 and 0, and paint skips it.
        for(int i = 0; i < 2; i++) {
            if(i < slotCount) {
                values[3 + i] = 0;
                values[5 + i] = 1;
            } else {
                values[3 + i] = -1;
                values[5 + i] = 0;
            }
        }
	}

	/**
	 * Scores a right answer. Modes 4, 5, 8 and 9 give 2(level+1), mode 11 gives 3(level+1), modes
	 * 0 and 6 give 2 to the power of the level (8 at level 3), and the rest give level+1. It also
	 * counts the answer, raises levelTrend and schedules sound 1.
	 */
	void advance() {
		// streak counts the right answers in a row, and bestStreak only ever rises to match it. retreat
		// resets the streak to zero but leaves bestStreak alone.
		streak++;
		if (streak > bestStreak) {
			bestStreak = streak;
		}

		correctCount++;
		answerCount++;
		if (mode == 9 || mode == 5 || mode == 8 || mode == 4) {
			values[0] += (level + 1) * 2;
		} else if (mode == 11) {
			values[0] += (level + 1) * 3;
		} else if (mode == 0 || mode == 6) {
			int power = 1;

			for (int i = 0; i < level; i++) {
				power *= 2;
			}

			values[0] += power;
		} else {
			values[0] += level + 1;
		}

		// Sound 1 marks a right answer here, and retreat schedules sound 2 for a wrong one.
		Game.sound.schedule(0, 1);
		levelTrend++;
	}

	/**
	 * Counts a wrong answer. It ends the streak, adds to answerCount only, lowers levelTrend by
	 * one and requests a full repaint.
	 */
	void retreat() {
		if (mode == 1) {
		}

		Scene.stateFlag = 1;
		streak = 0;
		++answerCount;
		Game.sound.schedule(0, 2);
		this.levelTrend--;
	}

	/**
	 * Decimal digit count, used to tell when a typed answer is complete. 0 has 1 digit and 305 has
	 * 3. Any negative value, including the empty entry -1, has 0.
	 */
	int countDigits(int value) {
		if (value < 0) {
			return 0;
		} else if (value == 0) {
			return 1;
		} else {
			int count;
			for (count = 0; value != 0; value /= 10) {
				++count;
			}

			return count;
		}
	}

	/**
	 * Correct answer for the number modes. Mode 9 answers with the block total, values[3]. Mode 4
	 * evaluates values[2] op values[3], with op in values[4]: 0 +, 1 -, 2 *, 3 /. Division is
	 * exact because nextRound picks a divisor that divides evenly, or 1.
	 */
	int evaluateOperation() {
		if (mode == 9) {
			return this.values[3];
		} else {
			switch (values[4]) {
				case 0:
					return this.values[2] + this.values[3];
				case 1:
					return this.values[2] - this.values[3];
				case 2:
					return this.values[2] * this.values[3];
				case 3:
					return this.values[2] / this.values[3];
				default:
					return -1;
			}
		}
	}

	/**
	 * Evaluates mode 3's expression block 0 or 1, stored at values[2+4e..4+4e], with the same
	 * operator codes as evaluateOperation.
	 */
	int evaluate(int equation) {
		switch (values[4 + equation * 4]) {
			case 0:
				return values[2 + equation * 4] + values[3 + equation * 4];
			case 1:
				return values[2 + equation * 4] - values[3 + equation * 4];
			case 2:
				return values[2 + equation * 4] * values[3 + equation * 4];
			case 3:
				return values[2 + equation * 4] / values[3 + equation * 4];
			default:
				return -1;
		}
	}

	/**
	 * Returns 1 when expression 0 is larger, -1 when expression 1 is larger, and 0 on a tie,
	 * matching the choices -1, 0 and 1 in mode 3.
	 */
	int compareResults() {
		if (evaluate(0) > evaluate(1)) {
			return 1;
		} else if (evaluate(1) > evaluate(0)) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * True when, inside the values[4] square, every filled picture cell carries mark 1 and no mark
	 * 1 lies on an empty cell. Marks 2 and 0 count alike. The stride is boardSize, so 5 or 10.
	 */
	boolean isComplete() {
		boolean result = true;

		for (int row = 0; row < values[4]; row++) {
			for (int col = 0; col < values[4]; col++) {
				if (this.cells[row * boardSize + col][0] == 1 && this.cells[row * boardSize + col][0] != this.cells[row * boardSize + col][1] || this.cells[row * boardSize + col][1] == 1 && this.cells[row * boardSize + col][0] != 1) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Scans each line of the square. count takes the filled cells plus single gaps between two
	 * filled cells, and best the longest filled run. It returns true on the first line where count
	 * exceeds values[4] - best. On a line of 5, 1 1 0 1 1 gives count 5 and best 2, and 5 > 3 is
	 * true; 1 0 0 0 0 gives 1 and 1, which is false.
	 */
	boolean hasLongRun() {
		int count = 0;
		int streak = 0;
		int best = 0;

		for (int row = 0; row < values[4]; row++) {
			for (int col = 0; col < values[4]; col++) {
				if (this.cells[row * boardSize + col][0] == 1) {
					count++;
					streak++;
				} else if (col > 0 && col < values[4] - 1 && this.cells[row * boardSize + col - 1][0] == 1 && this.cells[row * boardSize + col + 1][0] == 1) {
					count++;
				}

				// Only a 0 breaks a run. Cells still at -1 during generation neither count nor
				// break one.
				if (this.cells[row * boardSize + col][0] == 0) {
					streak = 0;
				}

				if (streak > best) {
					best = streak;
				}
			}

			if (count > values[4] - best) {
				return true;
			}

			best = 0;
			streak = 0;
			count = 0;
		}

		return false;
	}

	/**
	 * True when every lever's state equals its target over the values[4] levers of the single row.
	 */
	boolean isSelectionCorrect() {
		boolean result = true;

		for (int col = 0; col < values[5]; col++) {
			for (int row = 0; row < values[4]; row++) {
				if (this.cells[row * 1 + col][1] != this.cells[row * 1 + col][0]) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Mode 1 check: the point in values[15], values[16] must be within 6 pixels of the figure's
	 * target. The target is values[17..18] for the circle, three-line and triangle figures, and
	 * values[9..10] for the parallelogram.
	 */
	boolean isWithinRange() {
		switch (values[2]) {
			case 0:
			case 2:
			case 3:
				if (distance(values[17], values[18], values[15], values[16]) <= 6) {
					return true;
				}

				return false;
			case 1:
				if (distance(values[9], values[10], values[15], values[16]) <= 6) {
					return true;
				}

				return false;
			case 4:
			case 5:
				if (distance(values[7], values[8], values[15], values[16]) <= 6) {
					return true;
				}

				return false;
			case 7:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Straight-line distance, taken through Game.sqrt of the squared sum. Offsets 3 and 4 give
	 * Game.sqrt(25).
	 */
	int distance(int x1, int y1, int x2, int y2) {
		return Game.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Index of the lane with the largest absolute speed. The strict > keeps the first lane on a
	 * tie, and returns lane 0 if no lane moves.
	 */
	int findFastestLine() {
		int best = 0;

		for (int row = 0; row < 5; row++) {
			if (Math.abs(this.cells[row][1]) > Math.abs(this.cells[best][1])) {
				best = row;
			}
		}

		return best;
	}

	/**
	 * True when values[index] differs from every other entry in values[start..end], with end
	 * included.
	 */
	boolean isUniqueValue(int start, int end, int index) {
		for (int k = start; k <= end; k++) {
			if (k != index && values[k] == values[index]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True as soon as any cell of the square differs between the picture (entry 0) and the
	 * player's layer (entry 1).
	 */
	boolean hasMismatch() {
		for (int row = 0; row < values[4]; row++) {
			for (int col = 0; col < values[4]; col++) {
				if (this.cells[row * activeGridSize + col][0] != this.cells[row * activeGridSize + col][1]) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when row rowIndex differs in at least one column from every earlier row. Later rows are
	 * not compared, because they are filled after it.
	 */
	boolean isUniqueRow(int rowIndex) {
		for (int other = 0; other < rowIndex; other++) {
			if (rowIndex != other) {
				int differs = 0;

				for (int col = 0; col < cells[other].length; col++) {
					if (cells[other][col] != cells[rowIndex][col]) {
						differs = 1;
					}
				}

				if (differs == 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks that cells[row][col] differs in absolute value from every other cell in a range set
	 * by the mode. Mode 13 checks first indices 0..2 and second indices 0..1. Mode 14 checks the
	 * speed entry of all five lanes and also rejects a zero speed. Any other mode checks an empty
	 * range and always passes.
	 */
	boolean isUniqueAt(int row, int col) {
		int rowStart = 0;
		int rowEnd = 0;
		int colStart = 0;
		int colEnd = 0;
		switch (mode) {
			case 13:
				rowStart = 0;
				rowEnd = 3;
				colStart = 0;
				colEnd = 2;
				break;
			case 14:
				if (cells[row][col] == 0) {
					return false;
				}

				rowStart = 0;
				rowEnd = 5;
				colStart = 1;
				colEnd = 2;
		}

		for (int r = rowStart; r < rowEnd; r++) {
			for (int c = colStart; c < colEnd; c++) {
				if ((row != r || col != c) && Math.abs(cells[row][col]) == Math.abs(cells[r][c])) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Right when values[14], the side the player picked (1 left, 2 right), is the side with the
	 * larger amount: 1 when values[2] exceeds values[3], and otherwise 2.
	 */
	boolean checkOrientation() {
		int largerSide = -1;

		if (values[2] > values[3]) {
			largerSide = 1;
		} else {
			largerSide = 2;
		}

		if (values[14] == largerSide) {
			return true;
		}

		return false;
	}

	/**
	 * -1 marks an empty entry, so the first digit replaces it. Later digits shift the value left:
	 * 4 then 2 makes 42.
	 */
	void appendDigit(short digit) {
		if (values[5] < 0) {
			values[5] = digit;
		} else {
			values[5] *= 10;
			values[5] += digit;
		}

	}

	/**
	 * Greedy subtractive Roman numerals: each symbol is appended while its value still fits, so 49
	 * gives XL then IX. Zero and negative values give N.
	 */
	StringBuffer toRoman(int value) {
		int thresholds[] = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		String symbols[] = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

		StringBuffer result = new StringBuffer();
		if (value <= 0) {
			return new StringBuffer("N");
		}
		for (int i = 0; i < 13; i++) {
			while (value >= thresholds[i]) {
				value -= thresholds[i];
				result.append(symbols[i]);
			}
		}
		return result;
	}

	/**
	 * Compares position by position over expected's length. A difference counts only when either
	 * side is a capital A..Z, so padding values are ignored. Expected C,A,T,0 matches typed
	 * C,A,T,0, but a typed letter where 0 is expected fails.
	 */
	boolean matchesLetters(byte[] letters, int[] expected) {
		for (int i = 0; i < expected.length; i++) {
			if (letters[i] != expected[i] && (
					expected[i] >= 'A' && expected[i] <= 'Z'
							|| letters[i] >= 'A' && letters[i] <= 'Z')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With count 3, the points (values[3],[4]), ([5],[6]) and ([7],[8]) are clamped, so an x of -4
	 * becomes 0 and a y above boxTop becomes boxTop.
	 */
	public void clampValues(int count) {
		for (int i = 0; i < count; i++) {
			// Each pair at values[3 + 2i] and values[4 + 2i] is clamped to 0..Game.areaWidth and
			// 0..boxTop. Because the stride is 2, pairs overlap the operand slots used elsewhere.
			if (values[3 + i * 2] < 0) {
				values[3 + i * 2] = 0;
			} else if (values[3 + i * 2] > Game.areaWidth) {
				values[3 + i * 2] = Game.areaWidth;
			}

			if (values[4 + i * 2] < 0) {
				values[4 + i * 2] = 0;
			} else if (values[4 + i * 2] > boxTop) {
				values[4 + i * 2] = boxTop;
			}
		}

	}

	/**
	 * Opens the pause menu and records when the pause began, so that onStop can remove the paused
	 * time from the clock.
	 */
	public void onStart() {
		super.onStart();
		pauseStart = Game.now;
		setPhase((short) 0);
	}

	/**
	 * Starts the presentation like onStart, but opens the countdown (phase 4). Its pause time is
	 * also left out of elapsed.
	 */
	public void enterCountdown() {
		super.onStart();
		pauseStart = Game.now;
		setPhase((short) 4);
	}

	/**
	 * Opens instruction page 'page' (phase 3). Callers pass mode+1, so buildHelpText shows text
	 * 104+mode.
	 */
	public void enterInstructions(int page) {
		super.onStart();
		pauseStart = Game.now;
		this.firstRow = page;
		setPhase((short) 3);
	}

	/**
	 * Resumes play and sets the in-play labels. Slot 1 is empty for modes 4, 5, 9 and 12, text 298
	 * for mode 11, text 164 for modes 0, 6 and 19, and text 132 otherwise. Modes 15 and 16 leave
	 * slots 1 and 2 empty.
	 */
	public void onStop() {
		super.onStop();
		// Paused time builds up in offsetTime. Each start resets pauseStart, so onStop must follow
		// a start.
		offsetTime = offsetTime + (Game.now - pauseStart);
		labels[0] = Game.canvas.getString(131);
		labels[2] = Game.canvas.getString(133);
		if (mode != 9 && mode != 4 && mode != 5 && mode != 12) {
			if (mode == 11) {
				labels[1] = Game.canvas.getString(298);
			} else if (mode != 6 && mode != 0 && mode != 19) {
				if (mode == 15 || mode == 16) {
					labels[1] = "";
					labels[2] = "";
				} else {
					labels[1] = Game.canvas.getString(132);
				}
			} else {
				labels[1] = Game.canvas.getString(164);
			}
		} else {
			labels[1] = "";
		}

		labels[3] = "";
	}

/**
 * Paints a frame. While stateFlag is non-zero it draws the background, the mode's board, any
 * effect and the overlay of a running phase; otherwise it repaints only the top strip. The sprites
 * and cursor (outside presentations), the verdict, the counter, the clock and the level lamps are
 * drawn on every frame.
 */
public void paint(Graphics graphics) {
	if(Scene.stateFlag!=0) {
		if(backgroundFrames!=null) backgroundSprite.drawFrame(graphics,0,Game.screenWidth/2-backgroundSprite.getFrameBounds(0).getFlipWidth(0)/2,Game.screenHeight/2-backgroundSprite.getFrameBounds(0).getFlipHeight(0)/2,0);
		else {
				graphics.setColor(0x2C458E);graphics.fillRect(0,0,Game.screenWidth,Game.screenHeight);
				graphics.setColor(0xFFFFFF);graphics.drawRect(Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);}
		StringBuffer buffer=new StringBuffer();
		// Modes 0 and 19 draw the marks over the grid picture and build the clues from the picture
		// in cells[..][0], one line at a time.
		switch(mode) {case 0:case 19: {//grid with run-length clues along both edges
		Sprite[] savedFont=Game.canvas.getFont();
		Game.canvas.setFont(gridFont);
		short cellWidth=10;short cellHeight=10;if(imageSets[1]!=null) {
			cellWidth=imageSets[1][1].width;cellHeight=imageSets[1][1].height;}
		// The same layout update uses for the cursor, so marks and cursor line up.
		int left=Game.areaX+Game.areaWidth/2-values[4]*(cellWidth+1)/2;
		int top=Game.areaY+Game.areaHeight/2+Game.canvas.getLineHeight()-values[4]*(cellHeight+1)/2;
		Game.canvas.setClipRect(graphics,left,top,values[4]*(cellWidth+1)+1,values[4]*(cellHeight+1)+1);
		if(animations[1]!=null) animations[1].drawFrame(graphics,0,left,top,0);
			else drawGrid(graphics,left,top,cellWidth,values[4]);
		Game.canvas.applyClip(graphics);
		// runLengths[0] counts the current run going down line j (index i*boardSize+j) and
		// runLengths[1] the run going across (index j*boardSize+i). Cells are indexed with the
		// static boardSize stride even when values[4] is smaller.
		int[] runLengths=new int[2];int nextTopClue=1;
		StringBuffer[] clueBuffers=new StringBuffer[11];
		for(int i=0;i<clueBuffers.length;i++) {clueBuffers[i]=new StringBuffer();}
		for(int j=0;j<values[4];j++) {for (int i=0;i<values[4];i++){
			if(cells[i*boardSize+j][0]==1) runLengths[0]++;else if(runLengths[0]!=0) {clueBuffers[0].append(new StringBuffer(String.valueOf(runLengths[0])).append(" ").toString());runLengths[0]=0;}
			// Each closed run for the top clue gets its own buffer, slot nextTopClue, so the runs stack
			// vertically. nextTopClue ends as one more than the number of runs, and 11 buffers allow at most
			// 10 runs.
			if(cells[j*boardSize+i][0]==1) runLengths[1]++;else if(runLengths[1]!=0) {clueBuffers[nextTopClue].append(runLengths[1]);runLengths[1]=0;nextTopClue++;}
			if(cells[j*boardSize+i][1]==1) {if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,left+j*(cellWidth+1)+1,top+i*(cellHeight+1)+1,0);
				else {graphics.setColor(0xFFFF00);graphics.fillRect(left+j*(cellWidth+1)+1, top+i*(cellHeight+1)+1, cellWidth, cellHeight);}}
				else if(cells[j*boardSize+i][1]==2) {if(imageSets[1]!=null) imageSets[1][2].drawFrame(graphics,left+j*(cellWidth+1)+1,top+i*(cellHeight+1)+1,0);
				else {graphics.setColor(0xFF0000);graphics.fillRect(left+j*(cellWidth+1)+1,top+i*(cellHeight+1)+1,cellWidth,cellHeight);}}}
			if(runLengths[0]!=0) clueBuffers[0].append(new StringBuffer(String.valueOf(runLengths[0])).append(" ").toString());
			if(runLengths[1]!=0) {clueBuffers[nextTopClue].append(runLengths[1]);nextTopClue++;}
			// The row clue for line j is right-aligned against the grid's left edge at that row's
			// height.
			Game.canvas.drawString(graphics,clueBuffers[0],left-Game.canvas.measureWidth(clueBuffers[0]),top+j*(cellHeight+1)+cellHeight/2-Game.canvas.getLineHeight()/2,0);
			// The top clues are stacked upward from the grid. Entry i sits at
			// top-(fontHeight*nextTopClue+1)+fontHeight*i, so the last run ends just above the top edge.
			// With nextTopClue=3, entry 1 is two font heights plus one pixel above top.
			for(int i=1;i<clueBuffers.length;i++) if(clueBuffers[i].length()>0) Game.canvas.drawString(graphics,clueBuffers[i],left+j*(cellWidth+1)+cellWidth/2-Game.canvas.measureWidth(clueBuffers[i])/2,top-(Game.canvas.getLineHeight()*nextTopClue+1)+Game.canvas.getLineHeight()*i,0);
			for(int i=0;i<clueBuffers.length;i++) clueBuffers[i].setLength(0);
			// The buffers, counters and nextTopClue are reset so that each line starts its clues from empty.
			nextTopClue=1;for(int i=0;i<runLengths.length;i++) runLengths[i]=0;}
			Game.canvas.setFont(savedFont);
			break;}case 1: {
		int result=0;
		// Mode 1 draws inside the play area only. Coordinates are relative to areaX and areaY.
		Game.canvas.setClipRect(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
		switch(values[2]) {
			case 0:
			graphics.setColor(0xFFFFFF);graphics.drawArc(Game.areaX+values[3],Game.areaY+values[4],values[5],values[6],0,360);
			if(values[1]>0) {if(imageSets!=null) imageSets[0][1].drawFrame(graphics,Game.areaX+values[17]-imageSets[0][1].width/2,Game.areaY+values[18]-imageSets[0][1].height/2,0);
				else graphics.drawRect(Game.areaX+values[17]-2,Game.areaY+values[18]-2,3,3);
				// result is the player's distance from the target, and it picks the verdict text
				// below.
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 1:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[9],Game.areaY+values[10]);
				graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[9],Game.areaY+values[10]);
				result=distance(values[15],values[16],values[9],values[10]);}
			break;case 2:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[9],Game.areaY+values[10]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[11],Game.areaY+values[12]);
			graphics.drawLine(Game.areaX+values[7],Game.areaY+values[8],Game.areaX+values[13],Game.areaY+values[14]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[9],Game.areaY+values[10]);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[11],Game.areaY+values[12]);
			graphics.drawLine(Game.areaX+values[15],Game.areaY+values[16],Game.areaX+values[13],Game.areaY+values[14]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[9],Game.areaY+values[10]);
				graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[11],Game.areaY+values[12]);
				graphics.drawLine(Game.areaX+values[17],Game.areaY+values[18],Game.areaX+values[13],Game.areaY+values[14]);
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 3:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);
			if(values[1]>0) {if(imageSets!=null) imageSets[0][1].drawFrame(graphics,Game.areaX+values[17]-imageSets[0][1].width/2,Game.areaY+values[18]-imageSets[0][1].height/2,0);
				else graphics.drawRect(Game.areaX+values[17]-2,Game.areaY+values[18]-2,3,3);
				result=distance(values[15],values[16],values[17],values[18]);}
			break;case 4:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);
			graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[7],Game.areaY+values[8]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
				graphics.drawLine(Game.areaX+values[5],Game.areaY+values[6],Game.areaX+values[15],Game.areaY+values[16]);}
			break;case 5:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.setColor(0x00FF00);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {graphics.setColor(0x0000FF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);}
			break;case 7:
			graphics.setColor(0xFFFFFF);graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[5],Game.areaY+values[6]);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[7],Game.areaY+values[8]);graphics.setColor(0x00FF00);
			graphics.drawLine(Game.areaX+values[3],Game.areaY+values[4],Game.areaX+values[15],Game.areaY+values[16]);
			if(values[1]>0) {}
			break;default: break;}
		if(imageSets!=null) imageSets[0][0].drawFrame(graphics,Game.areaX+values[15]-imageSets[0][0].width/2,Game.areaY+values[16]-imageSets[0][0].height/2,0);
			else graphics.drawRect(Game.areaX+values[15]-2,Game.areaY+values[16]-2,3,3);
		messageBox.paint(graphics,Game.areaX,Game.areaY+boxTop,1);
			if(values[1]>0) {textBuffer.setLength(0);
				// Verdict texts by distance: exactly 0, up to 2, up to 4, up to 6, and beyond.
				if(result==0) textBuffer.append(Game.canvas.getString(155));
				else if(result<=2) textBuffer.append(Game.canvas.getString(156));
				else if(result<=4) textBuffer.append(Game.canvas.getString(157));
				else if(result<=6) textBuffer.append(Game.canvas.getString(158));
				else textBuffer.append(Game.canvas.getString(159));
				Sprite[] savedFont=Game.canvas.getFont();
				Game.canvas.setFont(Game.normalFont);
				// The text follows the point's height but stays at least one line above boxTop.
				Game.canvas.drawString(graphics,textBuffer,Game.areaX+Game.areaWidth/2-Game.canvas.measureWidth(textBuffer)/2,Game.areaY+(values[16]<boxTop-Game.canvas.getLineHeight() ? values[16] : boxTop-Game.canvas.getLineHeight()),0);
				Game.canvas.setFont(savedFont);}
			Game.canvas.applyClip(graphics);
			break;}case 2: {
			graphics.setColor(0x00FF00);textBuffer.setLength(0);
			int topGap=4;int boxHeight=4;int leverFrameBase=0;
			// With more than six frames, frame 0, or frame 1 while a right answer is held, is
			// drawn at the top. The last six frames are the three levers' normal and selected
			// pictures.
			if(imageSets[0].length>6) {if(values[1]>0&&isSelectionCorrect()) {imageSets[0][1].drawFrame(graphics,Game.areaX+Game.areaWidth/2-imageSets[0][1].width/2,17,0);}
					else imageSets[0][0].drawFrame(graphics,Game.areaX+Game.areaWidth/2-imageSets[0][0].width/2,17,0);leverFrameBase=imageSets[0].length-6;}
			for(int j=0;j<values[5];j++) {for (int i=0;i<values[4];i++) {
				textBuffer.setLength(0);
				textBuffer.append(new StringBuffer(String.valueOf(Game.canvas.getString(295+j*values[4]+i))).append(" ").toString());
				switch(cells[i*1+j][2]) {
					case 0:
					textBuffer.append(Game.canvas.getString(292+cells[i*1+j][0]));
					break;case 1:
					textBuffer.append(new StringBuffer(String.valueOf(Game.canvas.getString(294))).append(" ").toString());
					textBuffer.append(Game.canvas.getString(292+(cells[i*1+j][0]+1)%2));break;
					default: break;}
				// Two levers use slots 0 and 2, at one and three quarters of the width; three
				// levers use slots 0, 1 and 2.
				int position=0;if(values[4]==2&&i==1) position=2;else position=i;columnX[position]=(short)(Game.areaX+Game.areaWidth/4*(position+1));
				rowY[position]=(short)(Game.areaY+Game.areaHeight-imageSets[0][leverFrameBase+2*i].height-2);
				// The selected lever uses its second frame. State 1 is drawn at rowY with
				// drawFrame mode 0, and state 0 one frame height lower with mode 1.
				if(i==values[2]&&j==values[3]) {if(cells[i*1+j][1]==1) imageSets[0][leverFrameBase+2*i+1].drawFrame(graphics,columnX[position]-imageSets[0][leverFrameBase+2*i+1].width/2,rowY[position],0);
					else imageSets[0][leverFrameBase+2*i+1].drawFrame(graphics,columnX[position]-imageSets[0][leverFrameBase+2*i+1].width/2,rowY[position]+imageSets[0][leverFrameBase+2*i+1].height,1);}
				else if(cells[i*1+j][1]==1) imageSets[0][leverFrameBase+2*i].drawFrame(graphics,columnX[position]-imageSets[0][leverFrameBase+2*i].width/2,rowY[position],0);
					else imageSets[0][leverFrameBase+2*i].drawFrame(graphics,columnX[position]-imageSets[0][leverFrameBase+2*i].width/2,rowY[position]+imageSets[0][leverFrameBase+2*i+1].height,1);
				graphics.drawLine(columnX[position],rowY[position],columnX[position],17+imageSets[0][1].height+topGap+3*(Game.canvas.getLineHeight()+3));
				graphics.drawRect(columnX[position]-imageSets[0][leverFrameBase+2*i].width/2,rowY[position],imageSets[0][leverFrameBase+2*i].width-1,imageSets[0][leverFrameBase+2*i].height-1);
				Sprite[] savedFont=Game.canvas.getFont();
				// Font index 0 draws with normalFont; indices 1..3 use imageSets 1..3 as fonts.
				if(cells[i*1+j][3]==0) Game.canvas.setFont(Game.normalFont);
				else Game.canvas.setFont(imageSets[cells[i*1+j][3]]);
				Game.canvas.drawString(graphics,textBuffer,Game.screenWidth/2,17+imageSets[0][1].height+topGap+boxHeight/2+i*(Game.canvas.getLineHeight()+3),1);
				Game.canvas.setFont(savedFont);
				}}
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap);
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+boxHeight);
				graphics.drawLine(Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap,Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+boxHeight);
				if(imageSets[0].length>6) graphics.drawLine(Game.areaX+Game.areaWidth/2,17+imageSets[0][1].height-5,Game.areaX+Game.areaWidth/2,17+imageSets[0][1].height+topGap);
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(Game.canvas.getLineHeight()+3),Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(Game.canvas.getLineHeight()+3));
				graphics.drawLine(Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(Game.canvas.getLineHeight()+3),Game.areaX+Game.areaWidth/2-Game.areaWidth/3,17+imageSets[0][1].height+3*(Game.canvas.getLineHeight()+3)+topGap-boxHeight);
				graphics.drawLine(Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+topGap+3*(Game.canvas.getLineHeight()+3),Game.areaX+Game.areaWidth/2+Game.areaWidth/3,17+imageSets[0][1].height+3*(Game.canvas.getLineHeight()+3)+topGap-boxHeight);
			break;}case 3: {//compare two expressions
			short arrowWidth=10;short arrowHeight=10;if(imageSets[0]!=null) {
				arrowWidth=imageSets[0][0].width;arrowHeight=imageSets[0][0].height;}
			Sprite[] savedFont=Game.canvas.getFont();
			Game.canvas.setFont(imageSets[1]);
			buffer.setLength(0);
			for(int j=0;j<2;j++) {
				// Below level 2 a zero operand is left out, together with the operator, so a level
				// 0 expression 0 + 7 shows just 7.
				if(values[2+j*4]!=0||level>=2) buffer.append(values[2+j*4]);
				if(values[2+j*4]!=0&&values[3+j*4]!=0||level>=2) {
					switch(values[4+j*4]) {
						case 0: buffer.append(" + ");break;
						case 1: buffer.append(" - ");break;
						case 2: buffer.append(" * ");break;
						case 3: buffer.append(" / ");break;
						default: break;}}
				if(values[3+j*4]!=0||level>=2) buffer.append(values[3+j*4]);
				if(j==0) buffer.append(" ? ");}
			Game.canvas.drawString(graphics,buffer,Game.areaX+Game.areaWidth/2-Game.canvas.measureWidth(buffer)/2,Game.screenHeight/2,0);
			Game.canvas.setFont(savedFont);
			for(int j=0;j<3;j++) {
			// Slot j stands for answer j-1. Slots 0 and 2 share frame 0, slot 2 drawn with flip 2
			// and shifted right by the frame width, and slot 1 uses frame 2. The selected slot
			// uses the frame after its own.
			byte frame=(byte)(j*2);int flip=0;short space=0;if(j==2) {frame=0;flip=2;if(imageSets[0]!=null) space=imageSets[0][frame].width;else space=0;}
			if(values[5]==j-1) {if(imageSets[0]!=null) imageSets[0][frame+1].drawFrame(graphics,Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,flip);
			else {graphics.setColor(0xFFFFFF);graphics.fillRect(Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,arrowWidth,arrowHeight);}}
			else if(imageSets[0]!=null) imageSets[0][frame].drawFrame(graphics,Game.areaX+(j+1)*Game.areaWidth/4-arrowWidth/2+space,Game.areaY+Game.areaHeight-arrowHeight-2,flip);
			if(imageSets[0]==null) {int symbol=0;
				switch(j) {case 0:symbol='<';break;case 1:symbol='=';break;case 2:symbol='>';break;default:break;}
			Game.canvas.drawChar(graphics,(char)symbol,Game.areaX+(j+1)*Game.areaWidth/4-Game.canvas.measureCharWidth((char)symbol)/2+space,Game.areaY+Game.areaHeight-Game.canvas.getLineHeight()-2,0);}}
			// After a wrong answer, frame 4 marks the right slot, compareResults()+2 quarters
			// across.
			if(values[5]!=compareResults()&&values[1]>0&&imageSets[0]!=null) imageSets[0][4].drawFrame(graphics,Game.areaX+(compareResults()+2)*Game.areaWidth/4-arrowWidth/2,Game.areaY+Game.areaHeight-arrowHeight-2,0);
			break;}case 4: {//roman numeral arithmetic
			Sprite[] savedFont=Game.canvas.getFont();
			Game.canvas.setFont(imageSets[0]);
			// Operands are shown as Roman numerals. Zero operands are hidden only for + and -,
			// since * and / have values[4] of 2 or more.
			if(values[2]!=0||values[4]>=2) buffer.append(toRoman(values[2]));
			if(values[2]!=0&&values[3]!=0||values[4]>=2) {
				switch(values[4]) {
					case 0: buffer.append(" + ");break;
					case 1: buffer.append(" - ");break;
					case 2: buffer.append(" * ");break;
					case 3: buffer.append(" / ");break;
					default: break;}}
			if(values[3]!=0||values[4]>=2) buffer.append(toRoman(values[3]));
			if(values[5]<0) buffer.append(" = ?");else buffer.append(new StringBuffer(" = ").append(values[5]).toString());
			Game.canvas.drawString(graphics,buffer.toString(),Game.screenWidth/2,Game.screenHeight/2,1);
			Game.canvas.setFont(savedFont);
			break;}case 5: {
			buffer.setLength(0);
			if(values[5]>=0) buffer.append(values[5]);else buffer.append("?");
			int fontHeight=Game.canvas.getLineHeight();
			Sprite[] savedFont=Game.canvas.getFont();
			Game.canvas.setFont(Game.normalFont);
			Game.canvas.drawString(graphics,buffer,Game.areaX+Game.areaWidth/2-Game.canvas.measureWidth(buffer)/2,Game.areaY+Game.areaHeight-Game.canvas.getLineHeight(),0);
			Game.canvas.setFont(savedFont);
			// The dice grid has three columns values[3] wide with 2-pixel gaps and is centred: its
			// left edge is the centre less 3w/2 less 2.
			int gridLeft=Game.areaX+Game.areaWidth/2-3*values[3]/2-4/2;
			int gridTop=Game.areaY+fontHeight*2+imageSets[0][imageSets[0].length-1].height+2;
			// Only values 1..6 are drawn. Empty cells hold 0 and are skipped.
			for(int row=0;row<3;row++) {for(int column=0;column<3;column++) {if(cells[column*3+row][0]>0&&cells[column*3+row][0]<7) drawDie(graphics,cells[column*3+row][1],cells[column*3+row][0],gridLeft+column*values[3]+column*2,gridTop+row*values[4]+row*2);}}
			Game.canvas.drawString(graphics,Game.canvas.getString(173),Game.screenWidth/2,Game.areaY+Game.canvas.getLineHeight(),1);
			imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.screenWidth/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY+Game.canvas.getLineHeight()*2,0);
			break;}case 6: {
			short cellWidth=10;short cellHeight=10;if(imageSets[1]!=null) {cellHeight=imageSets[1][1].height;cellWidth=imageSets[1][1].width;}
			int left=Game.areaX+Game.areaWidth/2-values[4]*(cellWidth+1)/2;
			int top=Game.areaY+Game.areaHeight/2-values[4]*(cellHeight+1)/2;
			Game.canvas.setClipRect(graphics,left,top,values[4]*(cellWidth+1)+1,values[4]*(cellHeight+1)+1);
			if(imageSets[1]!=null) imageSets[1][0].drawFrame(graphics,left,top,0);
				else drawGrid(graphics,left,top,cellWidth,values[4]);
			Game.canvas.applyClip(graphics);
			// Layer 0, the picture, is shown until update sets values[5]; after that the player's
			// layer 1 is shown.
			int layer=0;if(values[5]!=0) layer=1;
			for(int j=0;j<values[4];j++) {for(int i=0;i<values[4];i++) {
				if(cells[j*activeGridSize+i][layer]>=0&&cells[j*activeGridSize+i][layer]==1) {
				if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,left+j*(cellWidth+1)+1,top+i*(cellHeight+1)+1,0);
					else {graphics.setColor(0xFFFF00);graphics.fillRect(left+j*(cellWidth+1)+1,top+i*(cellHeight+1)+1,cellWidth,cellHeight);}}}}
			break;}case 7: {
			int marginLength=Game.canvas.getLineHeight()*2;
			Game.canvas.drawString(graphics,textBuffer,Game.screenWidth/2,Game.screenHeight/2-animations[0].getFrameBounds(0).getFlipHeight(0)/2-marginLength,1);
			animations[0].drawFrame(graphics,0,Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2,Game.screenHeight/2-animations[0].getFrameBounds(0).getFlipHeight(0)/2,0);
			// fillBoxes writes five ints per part. The first four are used here as the x, y, width
			// and height of that part inside the picture.
			int[] spriteBox=new int[animations[0].getPartCount(0)*5];animations[0].fillBoxes(0,0,spriteBox);
			// markerOrder is reordered by the top y of each marker's box, so the swatches below the
			// picture are drawn in top-to-bottom order. The loop repeats until a full pass makes
			// no swaps.
			int[] markerOrder={0,1,2};boolean sorted=false;while(sorted==false){sorted=true;for(int j=1;j<3;j++) {if(spriteBox[values[4+markerOrder[j]]*5+1]<spriteBox[values[4+markerOrder[j-1]]*5+1]){
				int swap=markerOrder[j-1];markerOrder[j-1]=markerOrder[j];markerOrder[j]=swap;sorted=false;}}}//bubble sort by box top
			// Each swatch's position depends only on its own option index, so the sort only
			// changes which overlapping markers are drawn last.
			for(int j=0;j<3;j++) {int boxSize=10;
				if(imageSets[2]!=null) {if(imageSets[2][markerOrder[j]].width*3+4>animations[0].getFrameBounds(0).getFlipWidth(0)) imageSets[2][markerOrder[j]].drawFrame(graphics,Game.screenWidth/2-(imageSets[2][markerOrder[j]].width*3+4)/2+markerOrder[j]*imageSets[2][markerOrder[j]].width+(markerOrder[j]-1)*2,Game.screenHeight/2+animations[0].getFrameBounds(0).getFlipHeight(0)/2,0);
					else imageSets[2][markerOrder[j]].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2-markerOrder[j]*imageSets[2][0].width/2+markerOrder[j]*animations[0].getFrameBounds(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrameBounds(0).getFlipHeight(0)/2,0);}
				else {graphics.setColor(colorTable[markerOrder[j]]);graphics.fillRect(Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2-markerOrder[j]*boxSize/2+markerOrder[j]*animations[0].getFrameBounds(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrameBounds(0).getFlipHeight(0)/2,boxSize,boxSize);
					graphics.setColor(0x000000);graphics.drawRect(Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2-markerOrder[j]*boxSize/2+markerOrder[j]*animations[0].getFrameBounds(0).getFlipWidth(0)/2,Game.screenHeight/2+animations[0].getFrameBounds(0).getFlipHeight(0)/2,boxSize-1,boxSize-1);}
				// The marker for option k is centred on the box of part values[4+k].
				if(imageSets[1]!=null) imageSets[1][markerOrder[j]].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2+spriteBox[values[4+markerOrder[j]]*5]+spriteBox[values[4+markerOrder[j]]*5+2]/2,Game.screenHeight/2-animations[0].getFrameBounds(0).getFlipHeight(0)/2+spriteBox[values[4+markerOrder[j]]*5+1]+spriteBox[values[4+markerOrder[j]]*5+3]/2,0);
				else graphics.drawRect(Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2+spriteBox[values[4+j]*5],Game.screenHeight/2-animations[0].getFrameBounds(0).getFlipHeight(0)/2+spriteBox[values[4+j]*5+1],spriteBox[values[4+j]*5+2],spriteBox[values[4+j]*5+3]);}
			// After a wrong answer, frame 3 marks the part that was asked for.
			if(values[4+values[3]]!=values[2]&&values[1]>0&&imageSets[1]!=null) imageSets[1][3].drawFrame(graphics,Game.screenWidth/2-animations[0].getFrameBounds(0).getFlipWidth(0)/2+spriteBox[values[2]*5]+spriteBox[values[2]*5+2]/2,Game.screenHeight/2-animations[0].getFrameBounds(0).getFlipHeight(0)/2+spriteBox[values[2]*5+1]+spriteBox[values[2]*5+3]/2,0);
			break;}case 8: case 17:
				Game.canvas.setClipRect(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
				// In mode 8 the newest cell, values[4], values[5], is hidden except in states 1,
				// -4 and -5. Mode 17 always shows it.
				for(int row=0;row<10;row++) {for(int col=0;col<10;col++) {if(cells[col*10+row][0]>=0&&(this.values[4]!=col||this.values[5]!=row||this.values[6]==1||this.values[6]==-4||this.values[6]==-5||mode==17)) {
				// x follows the board centre values[7]. When that equals areaX+areaWidth/2, the
				// cells line up with the cursor boxes from update.
				imageSets[cells[col*10+row][1]][cells[col*10+row][0]].drawFrame(graphics,this.values[7]-Game.areaWidth/2+Game.areaWidth%10/2+Game.areaWidth/10/2-imageSets[cells[col*10+row][1]][cells[col*10+row][0]].width/2+col*(Game.areaWidth/10),Game.areaY+Game.areaHeight%10/2+Game.areaHeight/10/2-imageSets[cells[col*10+row][1]][cells[col*10+row][0]].height/2+row*(Game.areaHeight/10),0);}}}
				Game.canvas.applyClip(graphics);
				break; case 9: {
				Game.canvas.setClipRect(graphics,Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);
				drawBoard(graphics);
				Game.canvas.applyClip(graphics);
				buffer.setLength(0);if(values[5]>=0) buffer.append(values[5]);else buffer.append("?");
				Sprite[] savedFont=Game.canvas.getFont();
				Game.canvas.setFont(Game.normalFont);
				Game.canvas.drawString(graphics,buffer,Game.areaX+Game.areaWidth/2-Game.canvas.measureWidth(buffer)/2,Game.areaY+Game.areaHeight-Game.canvas.getLineHeight(),0);
				Game.canvas.setFont(savedFont);
				break;} case 10: case 18: {
				itemRect=new int[4];short markerHeight=10;if(imageSets[1]!=null) markerHeight=imageSets[1][1].height;
				Sprite[] savedFont=Game.canvas.getFont();
				Game.canvas.setFont(Game.selectedFont);
				if(mode==10) for(int i=0;i<3;i++) {
					buffer.setLength(0);for(int j=0;j<cells[i].length;j++) {
						if(cells[i][j]>0) buffer.append((char)cells[i][j]);}
					// Mode 10's choice i sits (i+1) quarters across. The selected choice uses
					// frame 1 of imageSets[1] or, without pictures, a filled bar.
					if(values[8]!=i) {if(imageSets[1]!=null) imageSets[1][0].drawFrame(graphics,Game.areaX+(i+1)*Game.areaWidth/4-imageSets[1][0].width/2,Game.areaY+Game.areaHeight-2-imageSets[1][0].height,0);}
						else if(imageSets[1]!=null) imageSets[1][1].drawFrame(graphics,Game.areaX+(i+1)*Game.areaWidth/4-imageSets[1][1].width/2,Game.areaY+Game.areaHeight-2-imageSets[1][1].height,0);
						else graphics.fillRect(Game.areaX+(i+1)*Game.areaWidth/4-Game.canvas.measureWidth(buffer)/2,Game.areaY+Game.areaHeight-2-Game.canvas.getLineHeight()-2,Game.canvas.measureWidth(buffer),Game.canvas.getLineHeight()+4);
				Game.canvas.drawString(graphics,buffer,Game.areaX+(i+1)*Game.areaWidth/4-Game.canvas.measureWidth(buffer)/2,Game.areaY+Game.areaHeight-2-markerHeight/2-Game.canvas.getLineHeight()/2,0);}
				else {
				textBuffer.setLength(0);
				// In mode 18 only letter bytes 65 to 90, the letters A to Z, are shown.
				for (int i=0;i<letters.length;i++) if(letters[i]>=65&&letters[i]<=90) textBuffer.append((char)letters[i]);
				Game.canvas.drawString(graphics,textBuffer,Game.areaX+Game.areaWidth/2-Game.canvas.measureWidth(textBuffer)/2,Game.areaY+Game.areaHeight-2-markerHeight/2-Game.canvas.getLineHeight()/2,0);}
				int fontHeight=Game.canvas.getLineHeight();
				int textTop=Game.areaY+Game.areaHeight/2-fontHeight/2;
				short j2=values[7];
				Game.canvas.setFont(imageSets[0]);
				for(int i=0;i<2;i++) {if(values[3+i]>=0) {
					buffer.setLength(0);for(int n=0;n<cells[values[2]].length;n++) {
						if(cells[values[2]][n]>0) buffer.append((char)cells[values[2]][n]);}
					int lineWidth=Game.canvas.measureWidth(buffer);int textLeft=Game.areaX+Game.areaWidth/2-lineWidth/2;
					// Strip 0 is a band values[7] pixels high, values[3] below the text top. Strip
					// 1 is a values[7]-wide column, values[4] across and one line high. Only the
					// answer row cells[values[2]] is drawn through them, with imageSets[0] as
					// font.
					if(i==0) Game.canvas.setClipRect(graphics,textLeft,textTop+values[3+i],lineWidth,j2);
					else if(i==1) Game.canvas.setClipRect(graphics,textLeft+values[3+i],textTop,j2,fontHeight);
					Game.canvas.drawString(graphics,buffer,textLeft,textTop,0);
					Game.canvas.applyClip(graphics);}}
				Game.canvas.setFont(savedFont);
			break;} case 11:
				for(int i=0;i<6;i++) {
				// Each slot has four layers. Any non-negative layer sets the frame, and the reveal
				// rectangle is placed by quadrant: layer%2 gives the horizontal half and layer/2 the
				// vertical half. A negative layer 4 leaves the slot blank.
				for(int j=0;j<5;j++) {Sprite symbolSprite=null;if(cells[j*6+i][4]>=0) {for(int layer=0;layer<4;layer++){if(cells[j*6+i][layer]>=0) symbolSprite=imageSets[0][cells[j*6+i][layer]];
				if(symbolSprite!=null) {
					Game.canvas.setClipRect(graphics,Game.areaX+Game.areaWidth/2-5*symbolSprite.width/2+j*symbolSprite.width+layer%2*symbolSprite.width/2,Game.areaY+Game.areaHeight/2-6*symbolSprite.height/2+i*symbolSprite.height+layer/2*symbolSprite.height/2,symbolSprite.width/2,symbolSprite.height/2);
					symbolSprite.drawFrame(graphics,Game.areaX+Game.areaWidth/2-5*symbolSprite.width/2+j*symbolSprite.width,Game.areaY+Game.areaHeight/2-6*symbolSprite.height/2+i*symbolSprite.height,0);Game.canvas.applyClip(graphics);
				}}}
			// Text 299 appears while chain[0][0] is anything other than -1.
			if(chain[0][0]!=-1) Game.canvas.drawString(graphics,Game.canvas.getString(299),Game.screenWidth/2-Game.canvas.measureString(Game.canvas.getString(299))/2,Game.screenHeight-Game.canvas.getLineHeight(),0);}}
			break; case 12: {
			Sprite[] savedFont=Game.canvas.getFont();
			Game.canvas.setFont(Game.selectedFont);
			// The centre picture splits the area. Each side gets three columns, each (areaWidth -
			// picture width)/6 wide.
			imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.screenWidth/2-imageSets[0][imageSets[0].length-1].width/2,labelY,0);int columnWidth=(Game.areaWidth-imageSets[0][imageSets[0].length-1].width)/2/3;
			for(int side=0;side<2;side++) {
				for(int column=0;column<3;column++) {
					for(int i=0;i<6;i++) {
						textBuffer.setLength(0);switch(cells[side][column*6+i]) {
							case 0:
							// Codes 0..4 print 100, 50, 20, 10 and 1. An empty slot (-1) prints
							// nothing.
							textBuffer.append(100);break;
							case 1:
							textBuffer.append(50);break;
							case 2:
							textBuffer.append(20);break;
							case 3:
							textBuffer.append(10);break;
							case 4:
							textBuffer.append(1);break;
							default: break;}
				int tileX=Game.areaX+(side*Game.areaWidth/2+imageSets[0][imageSets[0].length-1].width/2)+column*columnWidth+columnWidth/2;int tileY=i*rowHeight+labelY+rowHeight/2;
				// Picture codes 0..2 are drawn; 3 marks an empty slot.
				if(cells[side+2][column*6+i]<3&&cells[side+2][column*6+i]>=0) drawTileImage(graphics,tileX,tileY,cells[side+2][column*6+i]);
				if(cells[side][column*6+i]<5&&cells[side][column*6+i]>=0) Game.canvas.drawString(graphics,textBuffer,tileX-Game.canvas.measureWidth(textBuffer)/2,tileY-Game.canvas.getLineHeight()/2,0);
			}}}
		Game.canvas.setFont(savedFont);
			break;} case 13: {
			// The marker frames and the box style depend on imageSets[1]. Two frames mean plain
			// colour boxes, with frames 0 and 1 as markers. Otherwise frames 6 and 7 mark the rule
			// and each colour has its own frame.
			int colorBoxes=0;int headerWidth=4*colorTileSize;short headerHeight=colorTileSize;wordMarkerFrame=6;inkMarkerFrame=7;
			if(imageSets[1].length==2) {colorBoxes=1;wordMarkerFrame=0;inkMarkerFrame=1;}
			Game.canvas.setFont(imageSets[0]);
			if(imageSets[2]!=null) {
				headerWidth=imageSets[2][0].width;headerHeight=imageSets[2][0].height;
				imageSets[2][0].drawFrame(graphics,Game.areaX+Game.areaWidth/2-headerWidth/2,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2-headerHeight/2,0);
				}else {
				graphics.setColor(0x000000);graphics.fillRect(Game.areaX+Game.areaWidth/2-headerWidth/2,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2-headerHeight/2,headerWidth,headerHeight);
			}
			// The word is text 165+values[2], drawn in imageSets[0], which nextRound loaded
			// according to values[3].
			Game.canvas.drawString(graphics,Game.canvas.getString(165+values[2]),Game.areaX+Game.areaWidth/2,Game.areaY+Game.canvas.getLineHeight(),1);
			Game.canvas.setFont(Game.normalFont);
			// values[4] = 2 shows the word marker and 3 the other one, right-aligned inside the
			// header.
			if(values[4]==2) imageSets[1][wordMarkerFrame].drawFrame(graphics,Game.areaX+Game.areaWidth/2+headerWidth/2-imageSets[1][wordMarkerFrame].width,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2-imageSets[1][wordMarkerFrame].height/2,0);
				else imageSets[1][inkMarkerFrame].drawFrame(graphics,Game.areaX+Game.areaWidth/2+headerWidth/2-imageSets[1][inkMarkerFrame].width,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2-imageSets[1][inkMarkerFrame].height/2,0);
			int gridTop=Game.areaY+Game.areaHeight/2-values[8]*colorTileSize/2-(values[8]-1)*2/2;
			// The same rule update applies to the pointer, so the pointer and the grid stay
			// aligned.
			if(gridTop<=Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2+imageSets[1][inkMarkerFrame].height/2) gridTop=Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2+imageSets[1][inkMarkerFrame].height/2+1;
			for(int row=0;row<values[8];row++) for(int col=0;col<values[7];col++) {
				if(cells[col][row]>=0) {if(colorBoxes!=0) {switch(cells[col][row]) {
					case 0: graphics.setColor(0xFF0000);break;
					case 1: graphics.setColor(0x00FF00);break;
					case 2: graphics.setColor(0x0000FF);break;
					case 3: graphics.setColor(0xFFFF00);break;
					case 4: graphics.setColor(0x00FFFF);break;
					case 5: graphics.setColor(0xFF00FF);break;
					default: break;}
				graphics.fillRect(Game.areaX+Game.areaWidth/2-values[7]*colorTileSize/2-(values[7]-1)*2/2+(colorTileSize+2)*col,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2+headerHeight/2+2+(colorTileSize+2)*row,colorTileSize-1,colorTileSize-1);
					graphics.setColor(0x000000);graphics.drawRect(Game.areaX+Game.areaWidth/2-values[7]*colorTileSize/2-(values[7]-1)*2/2+(colorTileSize+2)*col,Game.areaY+Game.canvas.getLineHeight()+Game.canvas.getLineHeight()/2+headerHeight/2+2+(colorTileSize+2)*row,colorTileSize-1,colorTileSize-1);
				}else {imageSets[1][cells[col][row]].drawFrame(graphics,Game.areaX+Game.areaWidth/2-values[7]*colorTileSize/2-(values[7]-1)*2/2+(colorTileSize+2)*col,gridTop+(colorTileSize+2)*row,0);
					graphics.setColor(0x000000);graphics.drawRect(Game.areaX+Game.areaWidth/2-values[7]*colorTileSize/2-(values[7]-1)*2/2+(colorTileSize+2)*col,gridTop+(colorTileSize+2)*row,colorTileSize-1,colorTileSize-1);
					}}}
			break;} case 14: {
			int tile=Game.areaWidth/5;
			Game.canvas.setClipRect(graphics,Game.areaX,Game.areaY+1,Game.areaWidth,Game.areaHeight-2);
			for(int j=0;j<5;j++) {
				// The chosen lane, where values[3] equals lane+1, gets a black backing; the others
				// get 0x14C4E3.
				graphics.setColor(0x000000);if(j+1==values[3]) {graphics.setColor(0x000000);graphics.fillRect(Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,imageSets[0][imageSets[0].length-1].width,imageSets[0][imageSets[0].length-1].height);}
					else {graphics.setColor(0x14C4E3);graphics.fillRect(Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,imageSets[0][imageSets[0].length-1].width,imageSets[0][imageSets[0].length-1].height);}
				imageSets[0][imageSets[0].length-1].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][imageSets[0].length-1].width/2,Game.areaY,0);
			// An upward lane (negative speed) is drawn above its position. A downward lane is
			// drawn at it with drawFrame mode 1. A still lane is not drawn.
			if(cells[j][1]<0) {imageSets[0][j].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][j].width/2,Game.areaY+cells[j][0]-imageSets[0][j].height,0);}
				else if(cells[j][1]>0) imageSets[0][j].drawFrame(graphics,Game.areaX+tile*j+1+tile/2-imageSets[0][j].width/2,Game.areaY+cells[j][0],1);}
			Game.canvas.applyClip(graphics);
			break;} case 15: case 16:
			Game.canvas.drawString(graphics,Game.canvas.getString(1),Game.screenWidth/2,Game.screenHeight/2,1);
			break; default: break;}
			if(effect!=null) effect.paint(graphics);
			// While a presentation runs, the play area is covered and the menu, or the help or
			// instruction frame, is drawn over it.
			if(running==true) {graphics.setColor(0x2C458E);graphics.fillRect(Game.areaX,Game.areaY,Game.areaWidth,Game.areaHeight);graphics.setColor(0xffffff);graphics.drawRect(Game.areaX,Game.areaY,Game.areaWidth-1,Game.areaHeight-1);
				switch(phase) {
					case 0:paintItems(graphics,pauseItems,pauseItemDisabled,selectedIndex);break;
					case 1:case 3:paintFrame(graphics,0);
						break; default: break;}
				}
			// Scene.stateFlag cycles 0,1,2. The full scene is painted only while it is non-zero, so one
			// frame in three takes the else branch and repaints just the background.
			Scene.stateFlag=++Scene.stateFlag%3;paintHints(graphics);
		} else {graphics.setColor(0x2C458E);
				// This branch leaves stateFlag at 0. Full repaints resume only when a handler sets
				// it to 1 again; here only background frame 1 or the top strip is redrawn.
				if(backgroundFrames!=null) backgroundSprite.drawFrame(graphics,1,0,0,0);else graphics.fillRect(0,0,Game.screenWidth,Game.areaY);
			}
	if(running==false) {
		// Sprites and the cursor are drawn on every frame outside presentations, over whichever
		// branch ran.
		paintSprites(graphics);
		if(flashTimer>0) levelUpSprite.drawFrame(graphics,Game.screenWidth/2-levelUpSprite.width/2,Game.screenHeight/2-levelUpSprite.height/2,0);
	}
	drawResult(graphics);
	// The counter is centred unless that would overlap the five level lamps. In that case it
	// starts five lamp widths in.
	Game.canvas.drawString(graphics,new StringBuffer(String.valueOf(Integer.toString(correctCount))).append(" / ").append(Integer.toString(answerCount)).toString(),5*Game.numberSprites[1].width>Game.screenWidth/2-Game.canvas.measureString(new StringBuffer(String.valueOf(Integer.toString(correctCount))).append(" / ").append(Integer.toString(answerCount)).toString())/2 ? 5*Game.numberSprites[1].width : Game.screenWidth/2-Game.canvas.measureString(new StringBuffer(String.valueOf(Integer.toString(correctCount))).append(" / ").append(Integer.toString(answerCount)).toString())/2, 0, 0);
	// Remaining time of the 90-second round as m:ss, with a 0 padded before single-digit seconds.
	// At elapsed 65000 it reads 0:25.
	if(stage!=3) {	StringBuffer buffer=new StringBuffer(new StringBuffer(String.valueOf(Integer.toString((int)((90000L-elapsed)/1000L/60L)))).append(":").toString());
					if(Integer.toString((int)((90000L-elapsed)/1000L%60L)).length()==1) buffer.append("0");buffer.append(Integer.toString((int)((90000L-elapsed)/1000L%60L)));
				//the countdown blinks during its last ten seconds
				if(elapsed<80000L||elapsed>80000L&&elapsed<90000L&&Game.tick%10L<5L) Game.canvas.drawString(graphics,buffer,Game.screenWidth-Game.canvas.measureWidth(buffer)-2,0,0);
		// Five lamps, drawn with numberSprites[1] for indices up to the level and numberSprites[0]
		// otherwise. In mode 15 all are drawn with numberSprites[0].
		for(int j=0;j<5;j++) { if(level>=j&&mode!=15) Game.numberSprites[1].drawFrame(graphics,j*Game.numberSprites[1].width,2,0);
			else Game.numberSprites[0].drawFrame(graphics,j*Game.numberSprites[0].width,2,0);}}
	paintOverlay(graphics);}}
