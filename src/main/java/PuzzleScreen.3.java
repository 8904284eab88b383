/**
 * Puzzle scene driven once per frame by update(): while presenting it steps through the intro
 * phases, otherwise it dispatches on mode to one of the puzzle handlers below.
 */
public class PuzzleScreen extends Scene {
    /** Current puzzle mode */
    short mode = 0;

    /** Current level */
    short level = 1;

    /** Collection of images for current puzzle's game components */
    Sprite[][] imageSets;
    Sprite currentItem;

    /** Collection of sprite sets for current puzzle's animations */
    SpriteSet[] animations;

    /** Sprites placed on the board */
    ToneVoice[] actors;

    /** Current effect */
    Effect effect;

    /** Font sprites used while the grid puzzles are updated */
    Sprite[] defaultFrames = Game.fontSprites;

    /** Presentation phase, used while the screen is presenting */
    short phase = 0;

    /** Puzzle state: letter flags and working values */
    byte[] flags = new byte[8];
    /**
     * Shared scratch slots whose meaning depends on mode; slot 1 is used by most modes as a
     * countdown, where a positive value means waiting, zero means the wait is over and a negative
     * value means waiting for input.
     */
    short[] values = new short[20];

    /** Miscellaneous parameters */
    static short boardSize = 5;
    static short boxTop;
    static short[][] grid;
    static short cellSize2 = 10;
    static short markerY;
    /**
     * Copied from boardSize once, when the class is initialised; changing boardSize later does not
     * change this value.
     */
    static short activeGridSize = PuzzleScreen.boardSize;
    /**
     * Pause-adjusted clock bookkeeping: elapsed2 is measured from offsetTime with pausedTime2
     * removed.
     */
    long pausedTime2 = 0L;
    long elapsed2 = 0L;
    long lastElapsed2 = 0L;
    long offsetTime = 0L;

    /** Per-cell puzzle data */
    int[][] cells;

    /** Counter that runs up to 30 updates once started */
    int type = 0;

    /** Index of the selected cell */
    int index;

    /** Whether the cursor is drawn */
    boolean drawCursor = true;

    /**
     * Runs one frame. While presenting, phases 1 and 3 pump text and phases 2 and 4 present; any
     * other phase above 0 does nothing. Otherwise it advances the timers, the effect and the
     * sprites, then handles input for the current mode.
     */
    public void update() {
        // presenting
        if (presenting) {
            switch (phase) {
                case 0:
                    onStart();
                    break;
                case 1:
                case 3:
                    pumpText();
                    break;
                case 2:
                case 4:
                    present();
                    break;
                default:
                    break;
            }
        } else {
            // Keep the previous reading so that the frame-to-frame difference of elapsed2 stays
            // available.
            lastElapsed2 = elapsed2;
            elapsed2 = Game.currentTime - offsetTime - pausedTime2;

            // Once type is started at 1 it counts up by one per frame; after it reaches 30 it is
            // reset to 0 on the next frame and a redraw is requested.
            if (type > 0 && type < 30) {
                type++;
                if (mode == 6) {
                    // In mode 6 the wait counter is held at 20 for as long as the type counter
                    // runs, so the mode 6 handler keeps waiting until the count ends.
                    values[1] = 20;
                }
            } else if (type >= 30) {
                type = 0;
                Scene.stateFlag = 1;
            }

            if (effect != null) {
                effect.update();
            }

            // updates sprites of current scene
            advanceSprites();

            // Key 29 opens the menu from any mode except 15 and 16, and the mode handler is
            // skipped for that frame.
            if (((TextTable) Game.textTable).keyPressed((byte) 29) && mode != 15 && mode != 16) {
                openMenu();
            } else {
                // update screen
                switch (mode) {
                    case 0:
                    case 19: {
                        // Grid modes draw with the default font sprites; the previous font is
                        // saved here so it can be restored at the end of the case.
                        Sprite[] savedFont = ((TextTable) Game.textTable).getFont();
                        ((TextTable) Game.textTable).setFont(defaultFrames);

                        // A cell is 10 by 10 unless a second image set is loaded, in which case
                        // its second sprite gives the size.
                        short width = 10;
                        short height = 10;
                        if (imageSets[1] != null) {
                            width = imageSets[1][1].width;
                            height = imageSets[1][1].height;
                        }

                        // Centres a grid of values[4] cells, each with a 1-pixel gap. For example,
                        // with 10-pixel cells and 5 cells the grid is 55 pixels wide, so it starts
                        // 27 pixels left of the view centre.
                        int x = Game.viewX + Game.viewWidth / 2
                                - values[4] * (width + 1) / 2;
                        int y = Game.viewY + Game.viewHeight / 2 + ((TextTable) Game.textTable).lineHeight()
                                - values[4] * (height + 1) / 2;

                        // The pointer box is two pixels larger than a cell, so it surrounds the
                        // cell under the cursor at column values[2], row values[3].
                        layoutPointers(
                                x + values[2] * (width + 1),
                                y + values[3] * (height + 1),
                                width + 1 + 1,
                                height + 1 + 1);

                        // select
                        if (((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            // Cells are indexed column-major using the static boardSize, not
                            // values[4]; a grid side larger than boardSize could step past the
                            // ends of the cells array.
                            index = values[2] * boardSize + values[3];
                            // Each selection cycles the cell state through 0, 1 and 2.
                            cells[index][1] = (cells[index][1] + 1) % 3;
                        }

                        // wrong answer, retry
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)) {
                            // Key 27 counts as a wrong answer: retreat() is called and the step
                            // ends at once through update2().
                            retreat();
                            // update2() runs straight after retreat() on the same frame, with no
                            // wait countdown.
                            update2();
                        }

                        // box top
                        else if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                // Vertical and horizontal moves wrap around: stepping past the
                                // first row goes to the last one (values[4] - 1), and the reverse.
                                values[3] = (short) (values[4] - 1);
                            }
                        }

                        // box bottom
                        else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[4] - 1) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // box left
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // otherwise
                        else if (isComplete()) {
                            // The completion test runs only on a frame with no navigation or
                            // selection key pressed.
                            advance();
                            update2();
                        }

                        // restore font
                        ((TextTable) Game.textTable).setFont(savedFont);
                        // The font is restored before this break; an early exit added above it
                        // would leave the default font active.
                        break;
                    }

                    // Line-up puzzle: the player moves a target position with held keys and
                    // confirms; a correct answer flashes the current item at that height.
                    case 1:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                            // While the counter is positive the frame only counts down, so input
                            // is ignored for 20 frames after each answer.
                            break;
                        }

                        // done
                        if (values[1] == 0) {
                            // When the countdown finishes, the flash effect is switched off before
                            // the next step starts.
                            if (effect != null) {
                                effect.active = false;
                            }
                            update2();
                            break;
                        }

                        // confirm
                        if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            // correct selection
                            if (isWithinRange()) {
                                // show light flash
                                effect = new Effect(
                                        Game.screenWidth / 2,
                                        Game.viewY + values[16],
                                        10, 0);
                                effect.sprite = currentItem;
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
                        if (((TextTable) Game.textTable).keyHeld((byte) 1)
                                || ((TextTable) Game.textTable).keyHeld((byte) 18)
                                || ((TextTable) Game.textTable).keyHeld((byte) 19)
                                || ((TextTable) Game.textTable).keyHeld((byte) 17)) {
                            Scene.stateFlag = 1;
                            if (values[16] > 0) {
                                values[16]--;
                            } else {
                                // The vertical position wraps within 0..boxTop, inclusive at both
                                // ends.
                                values[16] = boxTop;
                            }
                        }

                        // scroll position down
                        else if (((TextTable) Game.textTable).keyHeld((byte) 6)
                                || ((TextTable) Game.textTable).keyHeld((byte) 24)
                                || ((TextTable) Game.textTable).keyHeld((byte) 23)
                                || ((TextTable) Game.textTable).keyHeld((byte) 25)) {
                            Scene.stateFlag = 1;
                            if (values[16] < boxTop) {
                                values[16]++;
                            } else {
                                values[16] = 0;
                            }
                        }

                        // scroll position left
                        if (((TextTable) Game.textTable).keyHeld((byte) 2)
                                || ((TextTable) Game.textTable).keyHeld((byte) 20)
                                || ((TextTable) Game.textTable).keyHeld((byte) 23)
                                || ((TextTable) Game.textTable).keyHeld((byte) 17)) {
                            Scene.stateFlag = 1;
                            if (values[15] > 0) {
                                values[15]--;
                            } else {
                                // The horizontal position wraps within 0..Game.viewWidth,
                                // inclusive at both ends.
                                values[15] = Game.viewWidth;
                            }
                        }

                        // scroll position right
                        else if (((TextTable) Game.textTable).keyHeld((byte) 5)
                                || ((TextTable) Game.textTable).keyHeld((byte) 22)
                                || ((TextTable) Game.textTable).keyHeld((byte) 25)
                                || ((TextTable) Game.textTable).keyHeld((byte) 19)) {
                            Scene.stateFlag = 1;
                            if (values[15] < Game.viewWidth) {
                                values[15]++;
                            } else {
                                values[15] = 0;
                            }
                        }

                        break;

                    // Column marking puzzle: mark or unmark cells, move the cursor, and confirm; a
                    // correct confirm adds level + 1 to the score in values[0].
                    case 2:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            update2();
                        }

                        // confirm
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            if (isSelectionCorrect()) {
                                // Scoring example: at level 3 a correct answer adds 4 to
                                // values[0].
                                values[0] += level + 1;
                                advance();
                            } else {
                                retreat();
                            }
                            values[1] = 20;
                            Scene.stateFlag = 1;
                        }

                        // mark cell
                        else if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            // Here the index is values[2] + values[3], because the multiplier is
                            // 1, not a row width; different columns and rows can give the same
                            // index.
                            index = values[2] * 1 + values[3];
                            cells[index][1] = 1;
                        }

                        // unmark cell
                        else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            index = values[2] * 1 + values[3];
                            cells[index][1] = 0;
                        }

                        // box left
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // vertical movement, without wrapping
                        if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            }
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[5] - 1) {
                                values[3]++;
                            }
                        }

                        break;

                    // Three-way comparison puzzle: the choice in values[5] cycles through -1, 0
                    // and 1, and is correct when it equals compareResults().
                    case 3:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            update2();
                        }

                        // choice left
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            // The choice value keeps the range -1..1: decreasing from -1 wraps to
                            // 1.
                            if (values[5] > -1) {
                                values[5]--;
                            } else {
                                values[5] = 1;
                            }
                        }

                        // choice right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[5] < 1) {
                                values[5]++;
                            } else {
                                values[5] = -1;
                            }
                        }

                        // confirm
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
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

                    // Arithmetic entry puzzles: digits typed by the player build values[5], which
                    // is checked once it has at least as many digits as the expected result.
                    case 4:
                    case 9:
                        // update values for grid
                        if (mode == 9) {
                            // In mode 9 each entry of row 1 of cells drops by its counterpart in
                            // row 2 every frame, and stops at zero. Both rows are read as 5x5
                            // layouts of 25 entries.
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
                            update2();
                        }

                        // value complete
                        else if (countDigits(values[5]) >= countDigits(evaluateOperation())) {
                            values[1] = 20;

                            // correct, advance
                            if (values[5] == evaluateOperation()) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // keyboard input
                        else if (((TextTable) Game.textTable).keyPressed((byte) 16)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 0);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 17)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 1);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 2);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 19)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 3);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 4);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 5);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 6);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 23)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 7);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 8);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 25)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 9);
                        }

                        break;

                    // Same as the arithmetic modes, but the target number is stored directly in
                    // values[2].
                    case 5:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // done
                        else if (values[1] == 0) {
                            update2();
                        }

                        // value complete
                        else if (countDigits(values[5]) >= countDigits(values[2])) {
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
                        else if (((TextTable) Game.textTable).keyPressed((byte) 16)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 0);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 17)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 1);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 2);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 19)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 3);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 4);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 5);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 6);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 23)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 7);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 8);
                        } else if (((TextTable) Game.textTable).keyPressed((byte) 25)) {
                            Scene.stateFlag = 1;
                            appendDigit((short) 9);
                        }

                        break;

                    // Fill-grid puzzle, laid out like mode 0 but without the line-height offset,
                    // using activeGridSize for cell indexing and two fill states.
                    case 6: {
                        short width = 10;
                        short height = 10;
                        if (imageSets[1] != null) {
                            width = imageSets[1][1].width;
                            height = imageSets[1][1].height;
                        }

                        int x = Game.viewX + Game.viewWidth / 2
                                - values[4] * (width + 1) / 2;
                        int y = Game.viewY + Game.viewHeight / 2
                                - values[4] * (height + 1) / 2;

                        layoutPointers(
                                x + values[2] * (width + 1),
                                y + values[3] * (height + 1),
                                width + 1 + 1,
                                height + 1 + 1);

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        }

                        // correct, change state
                        else if (values[5] == 0 && values[1] == 0) {
                            Scene.stateFlag = 1;
                            values[5] = 1;
                        }

                        // wrong answer, retry
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)) {
                            Scene.stateFlag = 1;
                            retreat();
                            update2();
                        }

                        // toggle fill
                        else if (((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            Scene.stateFlag = 1;
                            // Column-major index using activeGridSize, which was fixed from
                            // boardSize when the class was initialised.
                            index = values[2] * activeGridSize + values[3];
                            // Toggles between the two fill states, 0 and 1.
                            cells[index][1] = (short) ((cells[index][1] + 1) % 2);
                        }

                        // box top
                        else if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = (short) (values[4] - 1);
                            }
                        }

                        // box bottom
                        else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < values[4] - 1) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // box left
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = (short) (values[4] - 1);
                            }
                        }

                        // box right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < values[4] - 1) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // otherwise
                        else if (isComplete()) {
                            advance();
                            update2();
                        }

                        break;
                    }

                    // Three-option shape puzzle: values[3] picks option 0, 1 or 2, and the answer
                    // is correct when values[4 + choice] equals values[2].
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
                        // When the row is wider than the first animation frame, the pointer steps
                        // along the row. Otherwise it is spread across the frame width, keeping
                        // the middle option at frame centre minus half a shape.
                        if (rowWidth > animations[0].get(0).frameWidth(0)) {
                            layoutPointers(
                                    Game.screenWidth / 2 - rowWidth / 2 + values[3] * width + (values[3] - 1) * 2,
                                    Game.screenHeight / 2 + animations[0].get(0).frameHeight(0) / 2,
                                    width,
                                    height);
                        } else {
                            layoutPointers(
                                    Game.screenWidth / 2 - animations[0].get(0).frameWidth(0) / 2
                                            - values[3] * width / 2
                                            + values[3] * animations[0].get(0).frameWidth(0) / 2,
                                    Game.screenHeight / 2 + animations[0].get(0).frameHeight(0) / 2,
                                    width,
                                    height);
                        }

                        // answer checking
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            update2();
                        }

                        // option left
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = 2;
                            }
                        }

                        // option right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[3] < 2) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // confirm
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            Scene.stateFlag = 1;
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

                    // Hidden-target puzzle on a fixed 10x10 grid; the cursor must land on column
                    // values[4], row values[5].
                    case 8:
                    case 17:
                        // The view is split into tenths, and the remainder is split evenly on both
                        // sides. For example, a width of 176 gives 17-pixel cells with a 3-pixel
                        // left margin.
                        layoutPointers(
                                Game.viewX + Game.viewWidth % 10 / 2
                                        + values[2] * (Game.viewWidth / 10),
                                Game.viewY + Game.viewHeight % 10 / 2
                                        + values[3] * (Game.viewHeight / 10),
                                Game.viewWidth / 10,
                                Game.viewHeight / 10);

                        drawCursor = false;
                        // The index is column-major with 10 rows; only cells whose first entry is
                        // not negative accept a confirm.
                        index = values[2] * 10 + values[3];

                        // sliding in to the middle
                        if (values[6] == -2 || values[6] == -4) {
                            Scene.stateFlag = 1;
                            if (values[7] < Game.viewX + Game.viewWidth / 2) {
                                values[7] += 8;
                            }

                            // Arriving from -2 waits 20 frames and then slides out (-1); arriving
                            // from -4 enters state 1 with the counter at -1, so it waits for
                            // input.
                            if (values[6] == -2 && values[7] >= Game.viewX + Game.viewWidth / 2) {
                                values[7] = (short) (Game.viewX + Game.viewWidth / 2);
                                values[6] = 0;
                                values[1] = 20;
                            } else if (values[6] == -4 && values[7] >= Game.viewX + Game.viewWidth / 2) {
                                values[7] = (short) (Game.viewX + Game.viewWidth / 2);
                                values[6] = 1;
                                values[1] = -1;
                            }
                        }

                        // sliding out to the right
                        else if (values[6] == -1 || values[6] == -5) {
                            Scene.stateFlag = 1;
                            if (values[7] < Game.viewX + Game.viewWidth + Game.viewWidth / 2) {
                                values[7] += 8;
                            } else if (values[6] == -1
                                    && values[7] >= Game.viewX + Game.viewWidth + Game.viewWidth / 2) {
                                values[7] = (short) (Game.viewX + Game.viewWidth + Game.viewWidth / 2);
                                // After sliding out, state -3 waits 20 frames and then restarts
                                // the slide-in from x = -50 with state -4.
                                values[6] = -3;
                                values[1] = 20;
                            } else if (values[6] == -5
                                    && values[7] >= Game.viewX + Game.viewWidth + Game.viewWidth / 2) {
                                // State -5 ends the step only after the sprite has left the view;
                                // it is reached from state 1 when the counter reaches zero.
                                update2();
                            }
                        }

                        else if (values[1] == 0 && values[6] == 1) {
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
                            // The cursor is shown only on frames where no slide or countdown is in
                            // progress.
                            drawCursor = true;

                            // left
                            if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 20)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 23)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 17)) {
                                Scene.stateFlag = 1;
                                if (values[2] > 0) {
                                    values[2]--;
                                } else {
                                    values[2] = 9;
                                }
                            }

                            // right
                            else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 22)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 25)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 19)) {
                                Scene.stateFlag = 1;
                                if (values[2] < 9) {
                                    values[2]++;
                                } else {
                                    values[2] = 0;
                                }
                            }

                            // up
                            if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 18)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 19)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 17)) {
                                Scene.stateFlag = 1;
                                if (values[3] > 0) {
                                    values[3]--;
                                } else {
                                    values[3] = 9;
                                }
                            }

                            // down
                            else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 24)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 23)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 25)) {
                                Scene.stateFlag = 1;
                                if (values[3] < 9) {
                                    values[3]++;
                                } else {
                                    values[3] = 0;
                                }
                            }

                            // confirm on a usable cell
                            if ((((TextTable) Game.textTable).keyPressed((byte) 27)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 21))
                                    && cells[index][0] >= 0) {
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
                    // and mode 18 compares the letter flags against the selected cell's text.
                    case 10:
                    case 18: {
                        Sprite[] savedFont = ((TextTable) Game.textTable).getFont();
                        ((TextTable) Game.textTable).setFont(Game.altFontSprites);

                        // scroll box
                        if (values[5] != 0 && Game.frameCount % 2L == 0L) {
                            Scene.stateFlag = 1;
                            if (values[3] == ((TextTable) Game.textTable).lineHeight()
                                    || values[3] == 0) {
                                values[5] = (short) (-values[5]);
                            } else if (values[3] > ((TextTable) Game.textTable).lineHeight()) {
                                values[3] = (short) (((TextTable) Game.textTable).lineHeight());
                                values[5] = -1;
                            } else if (values[3] < 0) {
                                values[3] = 0;
                                values[5] = 1;
                            }

                            values[3] += values[5];
                        }

                        // compute height
                        int total = 0;
                        // The content height is the sum of text heights for the positive character
                        // codes in the selected row; zero or negative entries are skipped.
                        for (int i = 0; i < cells[values[2]].length; i++) {
                            if (cells[values[2]][i] > 0) {
                                total += ((TextTable) Game.textTable).textHeight((char) (cells[values[2]][i]));
                            }
                        }

                        // scroll content
                        if (values[6] != 0 && Game.frameCount % 2L == 0L) {
                            Scene.stateFlag = 1;
                            if (values[4] == total || values[4] == 0) {
                                values[6] = (short) (-values[6]);
                            } else if (values[4] > total) {
                                values[4] = (short) total;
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
                            update2();
                        }

                        // choice selection
                        else if (mode == 10) {
                            // choice left
                            if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                                Scene.stateFlag = 1;
                                if (values[8] > 0) {
                                    values[8]--;
                                } else {
                                    values[8] = 2;
                                }
                            }

                            // choice right
                            else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                                Scene.stateFlag = 1;
                                if (values[8] < 2) {
                                    values[8]++;
                                } else {
                                    values[8] = 0;
                                }
                            }

                            // confirm
                            else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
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
                        else if (!((TextTable) Game.textTable).keyPressed((byte) 8)
                                && !((TextTable) Game.textTable).keyPressed((byte) 27)) {
                            // Until key 8 or 27 is pressed, mode 18 only calls Game.keepWaiting()
                            // each frame.
                            Game.keepWaiting();
                        }

                        // confirm, check the letters
                        else {
                            Game.beginCheck();
                            Scene.stateFlag = 1;
                            values[1] = 20;

                            // correct, advance
                            if (matchesLetters(flags, cells[values[2]])) {
                                advance();
                            } else {
                                retreat();
                            }
                        }

                        // restore font
                        ((TextTable) Game.textTable).setFont(savedFont);

                        break;
                    }

                    // Chain puzzle on a 5-column by 6-row board: each placed cell must share a
                    // value with the previous one, and the puzzle is solved once every cell is
                    // used.
                    case 11: {
                        layoutPointers(
                                Game.viewX + Game.viewWidth / 2 - 5
                                        * imageSets[0][0].width / 2
                                        + values[2]
                                        * imageSets[0][0].width,
                                Game.viewY + Game.viewHeight / 2 - 6
                                        * imageSets[0][0].height / 2
                                        + values[3]
                                        * imageSets[0][0].height,
                                imageSets[0][0].width,
                                imageSets[0][0].height);

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            update2();
                        }

                        // escape button
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)) {
                            retreat();
                            update2();
                        }

                        // left box
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[2] > 0) {
                                values[2]--;
                            } else {
                                values[2] = 4;
                            }
                        }

                        // right box
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[2] < 4) {
                                values[2]++;
                            } else {
                                values[2] = 0;
                            }
                        }

                        // scroll up
                        else if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[3] > 0) {
                                values[3]--;
                            } else {
                                values[3] = 5;
                            }
                        }

                        // scroll down
                        else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[3] < 5) {
                                values[3]++;
                            } else {
                                values[3] = 0;
                            }
                        }

                        // place
                        else if (((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                            // check if cell is already used
                            boolean exists = false;
                            // grid holds placed positions in order; a free slot has -1 in its
                            // first entry.
                            for (int k = 0; k < grid.length; k++) {
                                if (grid[k][0] == values[2]
                                        && grid[k][1] == values[3]) {
                                    exists = true;
                                }
                            }

                            // does not exist, proceed
                            if (!exists) {
                                Scene.stateFlag = 1;

                                // an empty chain accepts any cell with a value
                                int valuePresent = 0;
                                // Board index is column-major with 6 rows. Each cell holds four
                                // values in entries 0 to 3, -1 meaning none, and a used flag in
                                // entry 4.
                                index = values[2] * 6 + values[3];
                                // An empty chain, shown by values[4] being -1, accepts any cell
                                // whose first value is set.
                                if (values[4] == -1 && cells[index][0] != -1) {
                                    valuePresent = 1;
                                }

                                // otherwise the cell must share a value with the previous one
                                for (int i = 0; i < 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (cells[index][i] == values[4 + j]
                                                && cells[index][i] != -1) {
                                            valuePresent = 1;
                                        }
                                    }
                                }

                                if (valuePresent != 0) {
                                    // get next slot
                                    int slot = 0;
                                    // Finds the first free slot; if all are full it stops at the
                                    // last slot and overwrites it.
                                    while (grid[slot][0] != -1
                                            && slot < grid.length - 1) {
                                        slot++;
                                    }

                                    grid[slot][0] = values[2];
                                    grid[slot][1] = values[3];

                                    // mark cell as used
                                    cells[index][4] = 1;

                                    // the placed cell's values become the ones to match
                                    for (int k = 0; k < 4; k++) {
                                        values[4 + k] = (short) (cells[index][k]);
                                    }

                                    // Placed markers use actors 4 and up, one per chain slot,
                                    // offset 2 pixels up and left of the cell.
                                    actors[slot + 4] = new ToneVoice();
                                    actors[slot + 4].setSpriteSet(animations[1]);
                                    actors[slot + 4].setFrame(0);
                                    actors[slot + 4].setAnimation(0);
                                    actors[slot + 4].setX(
                                            Game.viewX + Game.viewWidth / 2 - 5
                                                    * imageSets[0][0].width / 2
                                                    + values[2]
                                                    * imageSets[0][0].width - 2);
                                    actors[slot + 4].setY(
                                            Game.viewY + Game.viewHeight / 2 - 6
                                                    * imageSets[0][0].height / 2
                                                    + values[3]
                                                    * imageSets[0][0].height - 2);
                                }
                            }
                        }

                        // remove last
                        else if (((TextTable) Game.textTable).keyPressed((byte) 3)) {
                            Scene.stateFlag = 1;

                            // get next slot
                            int slot = 0;
                            // The first free slot counts the placed cells, so slot - 1 is the most
                            // recent one.
                            while (grid[slot][0] != -1
                                    && slot < grid.length - 1) {
                                slot++;
                            }

                            // if greater than 0, there is a placed cell to remove
                            if (slot > 0) {
                                // Clears the actor, the used flag and the grid entry for the last
                                // placed cell, then restores the values to match from the cell
                                // before it, or -1 when the chain becomes empty.
                                actors[slot + 3] = null;
                                cells[grid[slot - 1][0] * 6 + grid[slot - 1][1]][4] = 0;

                                // grab values from previous
                                for (int k = 0; k < 4; k++) {
                                    if (slot > 1) {
                                        values[4 + k] = (short) (cells[grid[slot - 2][0] * 6
                                                + grid[slot - 2][1]][k]);
                                    } else {
                                        values[4 + k] = -1;
                                    }
                                }

                                grid[slot - 1][0] = -1;
                                grid[slot - 1][1] = -1;
                            }
                        }

                        // check whether every cell is used
                        else {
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

                    // Two-answer orientation puzzle: values[14] records which side was chosen (1
                    // left, 2 right) before checkOrientation() judges it.
                    case 12:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            update2();
                        }

                        // first answer
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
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
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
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

                    // Table lookup puzzle: the cursor covers values[7] columns and values[8] rows
                    // with 2-pixel gaps, and the answer is correct when the cell equals
                    // values[values[4]].
                    case 13: {
                        short cellSize = PuzzleScreen.cellSize2;

                        // pointer
                        if (imageSets[1].length == 2) {
                            layoutPointers(
                                    Game.viewX + Game.viewWidth / 2 - values[7]
                                            * cellSize2 / 2 - ((values[7] - 1) * 2)
                                            / 2 + (cellSize2 + 2) * values[5],
                                    Game.viewY + ((TextTable) Game.textTable).lineHeight()
                                            + ((TextTable) Game.textTable).lineHeight() / 2
                                            + cellSize / 2 + 2 + (cellSize2 + 2)
                                            * values[6],
                                    cellSize2, cellSize2);
                        } else {
                            int pointerY = Game.viewY + Game.viewHeight / 2 - values[8]
                                    * cellSize2 / 2 - ((values[8] - 1) * 2) / 2;

                            // keep the pointer below the header
                            if (pointerY <= Game.viewY
                                    + ((TextTable) Game.textTable).lineHeight()
                                    + ((TextTable) Game.textTable).lineHeight() / 2
                                    + imageSets[1][markerY].height / 2) {
                                pointerY = Game.viewY
                                        + ((TextTable) Game.textTable).lineHeight()
                                        + ((TextTable) Game.textTable).lineHeight() / 2
                                        + imageSets[1][markerY].height / 2 + 1;
                            }

                            layoutPointers(
                                    Game.viewX + Game.viewWidth / 2 - values[7]
                                            * cellSize2 / 2 - ((values[7] - 1) * 2)
                                            / 2 + (cellSize2 + 2) * values[5],
                                    pointerY + (cellSize2 + 2) * values[6],
                                    cellSize2, cellSize2);
                        }

                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            update2();
                        }

                        // confirm
                        else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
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
                        else if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                            Scene.stateFlag = 1;
                            if (values[5] > 0) {
                                values[5]--;
                            } else {
                                values[5] = (short) (values[7] - 1);
                            }
                        }

                        // move right
                        else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                            Scene.stateFlag = 1;
                            if (values[5] < values[7] - 1) {
                                values[5]++;
                            } else {
                                values[5] = 0;
                            }
                        }

                        // move up
                        else if (((TextTable) Game.textTable).keyPressed((byte) 1)
                                || ((TextTable) Game.textTable).keyPressed((byte) 18)) {
                            Scene.stateFlag = 1;
                            if (values[6] > 0) {
                                values[6]--;
                            } else {
                                values[6] = (short) (values[8] - 1);
                            }
                        }

                        // move down
                        else if (((TextTable) Game.textTable).keyPressed((byte) 6)
                                || ((TextTable) Game.textTable).keyPressed((byte) 24)) {
                            Scene.stateFlag = 1;
                            if (values[6] < values[8] - 1) {
                                values[6]++;
                            } else {
                                values[6] = 0;
                            }
                        }

                        break;
                    }

                    // Moving lines puzzle: five lines scroll at the speeds in cells[i][1], and the
                    // answer names the dominant line, numbered 1 to 5.
                    case 14:
                        // waiting
                        if (values[1] > 0) {
                            values[1]--;
                        } else if (values[1] == 0) {
                            update2();
                        }

                        else {
                            // move lines, wrapping around the view
                            for (int i = 0; i < 5; i++) {
                                if (cells[i][1] != 0) {
                                    Scene.stateFlag = 1;
                                    // Positions wrap over the view height plus two line heights,
                                    // so a line can leave the view fully before it comes back. The
                                    // adjustment below keeps the result non-negative when the
                                    // speed is negative.
                                    cells[i][0] = (cells[i][0] + cells[i][1])
                                            % (Game.viewHeight + imageSets[0][i].height * 2);

                                    if (cells[i][0] < 0) {
                                        cells[i][0] += Game.viewHeight
                                                + imageSets[0][i].height * 2;
                                    }
                                }
                            }

                            // scroll left
                            if (((TextTable) Game.textTable).keyPressed((byte) 2)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 20)) {
                                Scene.stateFlag = 1;
                                // The choice cycles through 1..5, one above the 0-based row index.
                                if (values[3] > 1) {
                                    values[3]--;
                                } else {
                                    values[3] = 5;
                                }
                            }

                            // scroll right
                            else if (((TextTable) Game.textTable).keyPressed((byte) 5)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 22)) {
                                Scene.stateFlag = 1;
                                if (values[3] < 5) {
                                    values[3]++;
                                } else {
                                    values[3] = 1;
                                }
                            }

                            // confirm
                            else if (((TextTable) Game.textTable).keyPressed((byte) 27)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 8)
                                    || ((TextTable) Game.textTable).keyPressed((byte) 21)) {
                                Scene.stateFlag = 1;
                                values[1] = 20;

                                // correct, advance
                                if (values[3] == findDominantRow() + 1) {
                                    advance();
                                } else {
                                    retreat();
                                }
                            }
                        }

                        break;

                    // Chooses a random next state in 0..n, with n taken from the level data and
                    // capped at 3 in place, so the stored level data is changed too.
                    case 15: {
                        // pick the next state, at most 3
                        int maxState = 3;
                        if (Game.levelData[Game.levelIndex][0] > maxState) {
                            Game.levelData[Game.levelIndex][0] = (short) maxState;
                        }
                        short nextState = (short) (Game.randomBetween(0, 0 + Game.levelData[Game.levelIndex][0]));
                        System.out.println("tostate1: " + nextState + " " + maxState);
                        setState(nextState);
                        break;
                    }

                    case 16:
                        update2();
                        break;

                    // Any unknown mode leaves the puzzle by switching to a GameScreen.
                    default:
                        Game.setScreen(new GameScreen((byte) 13));
                        break;
                }
            }
        }
    }

}
