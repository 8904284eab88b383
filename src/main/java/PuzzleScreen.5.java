public class PuzzleScreen extends Scene {

    short mode = 0;
	short stage = 0;
	short depth = 0;
	short level = 1;
    short frames = 0;
	short targetFrames = 0;
	short bestStreak = 0;
    Sprite[][] imageSets;
    SpriteSet[] animations;
	ToneVoice[] actors;
	StringBuffer textBuffer = new StringBuffer();
	byte[] flags = new byte[8];
	int bufLen = 0;
    short values[] = new short[20];
    static short boardSize = 5;
    static short boxTop;
    static short[][] grid;
    static short activeGridSize = PuzzleScreen.boardSize;
	final static short[] levelCodes = { 3, 13, 14, 11, 4, 13, 5, 4, 8, 13, 20, 4, 7, 4, 4 };
	long elapsed = 0;
    short[] history = new short[5];
    int[][] cells;
    Dialog messageBox = new Dialog(Game.textTable);
    int flashTimer = 0;

    /**
     * Advances the current puzzle: once 90000 units of elapsed time pass (outside stage 3) the
     * round ends and progress, achievements and unlocks are saved; otherwise a new round is
     * generated for the current mode and level.
     */
    void update2() {
        // Stage 3 never ends on time here, so its rounds keep regenerating until left some other
        // way.
        if(elapsed >= 90000 && stage != 3) {
            elapsed = 0;

            // Progress, achievements and unlocks are only recorded outside stages 2 and 3.
            if(stage != 2 && stage != 3) {
                Game.levels[Game.playerIndex][mode] = level;

                // Each mode owns four achievement slots starting at mode * 4; slot 0 needs a best
                // streak of at least 5.
                if(bestStreak >= 5 && !Game.achievements[Game.playerIndex][mode * 4]) {
                    Game.achievements[Game.playerIndex][mode * 4] = true;
                    Game.achievementsChanged = true;
                }

                // Slot 1 is granted when the saved level for this mode reaches 4.
                if(Game.levels[Game.playerIndex][mode] == 4 && !Game.achievements[Game.playerIndex][mode * 4 + 1]) {
                    Game.achievements[Game.playerIndex][mode * 4 + 1] = true;
                    Game.achievementsChanged = true;
                }

                // Slot 3 needs both level 4 and frames equal to targetFrames.
                if(Game.levels[Game.playerIndex][mode] == 4 && frames == targetFrames && !Game.achievements[Game.playerIndex][mode * 4 + 3]) {
                    Game.achievements[Game.playerIndex][mode * 4 + 3] = true;
                    Game.achievementsChanged = true;
                }

                // Slot 2 is set without raising achievementsChanged, unlike the other three slots.
                if(frames == targetFrames && !Game.achievements[Game.playerIndex][mode * 4 + 2]) {
                    Game.achievements[Game.playerIndex][mode * 4 + 2] = true;
                }

                // Modes are grouped in threes: group mode / 3 is unlocked one step at a time, and
                // the step matches only when the group's counter equals this mode's position in
                // the group plus one. For mode 4 that is group 1 with counter 2.
                if(Game.levels[Game.playerIndex][mode] >= 2 && Game.unlocks[Game.playerIndex][mode / 3] == mode % 3 + 1) {
                    // Below 3 the group itself advances; once a group is full, the shared counter
                    // in slot 5 advances instead, up to 4.
                    if(Game.unlocks[Game.playerIndex][mode / 3] < 3) {
                        Game.showUnlock = true;
                        // Unlock texts start at index 85 plus the mode, so each mode has its own
                        // string.
                        Game.unlockText = ((TextTable)Game.textTable).getString(85 + mode);
                        Game.unlocks[Game.playerIndex][mode / 3]++;
                    } else if(Game.unlocks[Game.playerIndex][5] < 4) {
                        Game.showBonusUnlock = true;
                        // Bonus unlock texts start at 99 and are picked by the shared counter
                        // before it is incremented.
                        Game.unlockText = ((TextTable)Game.textTable).getString(99 + Game.unlocks[Game.playerIndex][5]);
                        Game.unlocks[Game.playerIndex][5]++;
                    }
                }
            }

            // In stage 1 the session moves to a random mode of the next group of three; modes 12
            // and up are the last and end the session instead.
            if(stage == 1 && mode < 12) {
                // Keeps this group's score (values[0]) so it can be added to the score history
                // when the session ends.
                history[mode / 3] = values[0];

                int maxUnlock = 3;

                // The next group's counter is capped at 3 so the random range below stays inside
                // that group.
                if(Game.unlocks[Game.playerIndex][mode / 3 + 1] > maxUnlock) {
                    Game.unlocks[Game.playerIndex][mode / 3 + 1] = (short)maxUnlock;
                }

                // mode + (3 - mode % 3) is the first mode of the next group; for mode 4 that is 6,
                // and with counter 2 the range runs from 6 to 8.
                short nextState = (short)Game.randomBetween(mode + (3 - mode % 3), mode + (3 - mode % 3) + Game.unlocks[Game.playerIndex][mode / 3 + 1]);
                System.out.println("tostate2: " + nextState + " " + maxUnlock);
                setState(nextState);
            } else {
                if(stage == 1) {
                    history[mode / 3] = values[0];

                    // shift each score row left and append the latest result
                    for(int i = 0; i < 5; i++) {
                        for(int j = 1; j < 5; j++) {
                            Game.scoreHistory[Game.playerIndex][i * 5 + j - 1] = Game.scoreHistory[Game.playerIndex][i * 5 + j];
                        }
                        Game.scoreHistory[Game.playerIndex][i * 5 + 4] = history[i];
                    }

                    Game.showScreen(new GameScreen((byte)21));
                    Game.menu.firstRow = 0;
                    return;
                }

                if(stage == 2) {
                    // Stage 2 stores the frame count in outcome slot 0 before going to the result
                    // screen.
                    Game.outcomes[Game.playerIndex][0] = frames;
                    Game.showScreen(new GameScreen((byte)18));
                    Game.menu.firstRow = 0;
                } else {
                    Game.showScreen(new GameScreen((byte)18));
                    // Outside stages 1 and 2 the menu reopens on this mode's group, offset by one.
                    Game.menu.firstRow = mode / 3 + 1;
                }
            }

            return;
        }

        // Set on every regenerated round.
        Scene.stateFlag = 1;

        // Kept so mode 7 can reload its sprites only when the level actually changed.
        short prevLevel = level;

        if(stage == 2) {
            // Stage 2 picks a random mode out of the first 15 on each round.
            setState((short)Game.randomInt(15));
        }

		// depth counts consecutive results; once it passes this mode's threshold in levelCodes the
		// level moves one step and depth restarts. levelCodes has 15 entries, one per mode from 0
		// to 14.
		if(stage != 3 && Math.abs(depth) > levelCodes[mode]) {
			// Level rises only up to 4 and only from the saved level or one below it, so a session
			// gains at most one level over the saved value.
			if(depth > 0 && level < 4 && (level == Game.levels[Game.playerIndex][mode] || level == Game.levels[Game.playerIndex][mode] - 1)) {
				flashTimer = 1;    
				level++;
                depth = 0;
			} else if(depth < 0 && level > 0 && (level == Game.levels[Game.playerIndex][mode] || level == Game.levels[Game.playerIndex][mode] + 1)) {
				level--;
                depth = 0;
			}
		}

        int chance1, tmp;

		// Each case fills values and cells for one mode and returns; modes 10 and 18 fall through
		// to the shared letter-row code at the end.
		switch(mode) {
		case 0: // colored squares
            chance1 = 0;
            switch(level) {
            case 0:
                // values[4] is the side of the used square inside the boardSize grid; chance1 is
                // the percent of filled cells.
                values[4] = 3;
                chance1 = 25;
                break;
            case 1:
                values[4] = 4;
                chance1 = 50;
                break;
            case 2:
                values[4] = 4;
                chance1 = 25;
                break;
			case 3:
				values[4] = 5;
				chance1 = 75;
				break;
            case 4:
                values[4] = 5;
                chance1 = 50;
                break;
            }

            // Keeps the cursor (values[2], values[3]) inside a board that may have shrunk after a
            // level drop.
            if(values[2] > values[4] - 1) {
                values[2] = (byte)(values[4] - 1);
            }

            if(values[3] > values[4] - 1) {
                values[3] = (byte)(values[4] - 1);
            }

            // Every cell is first marked unused (-1) with column 1 cleared, so cells outside the
            // square stay -1.
            for(int i = 0; i < boardSize; i++) {
                for(int j = 0; j < boardSize; j++) {
                    cells[i * boardSize + j][1] = 0;
                    cells[i * boardSize + j][0] = -1;
                }
            }

            for(int i = 0; i < boardSize; i++) {
                // Row values[4] - 1 is filled solid when hasLongRun reports false, so the board
                // always holds a full run.
                if(i == values[4] - 1 && !hasLongRun()) {
                    for(int j = 0; j < values[4]; j++) {
                        cells[i * boardSize + j][0] = 1;
                    }
                } else {

					for(int j = 0; j < boardSize; j++) {
						if(i < values[4] && j < values[4]) {
							if(Game.randomInt(100) < chance1) {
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
            switch(level) {
            case 0:
                // randomInt(1) can only give 0, so level 0 always asks the first question type;
                // levels 3 and 4 both use all four.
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

            short offsetX1 = 0;
            short offsetY1 = 0;
            int offsetX2 = 0;
            int offsetY2 = 0;

            // -1 marks no answer chosen yet.
            values[1] = -1;

            // values[2] picks the figure type; each case sets the reference point (offsetX1,
            // offsetY1) and the random distance (offsetX2, offsetY2) for the candidate point in
            // values[15] and values[16].
            switch(values[2]) {
            case 0:
                values[3] = (short)Game.randomInt(Game.screenWidth / 2);
                values[4] = (short)Game.randomInt(boxTop / 2);

                if(Game.screenWidth < Game.screenHeight) {
                    // A square of side values[5] is sized from the smaller of screen width and box
                    // height; values[17] and values[18] are its center.
                    values[6] = values[5] = (short)Game.randomBetween(Game.screenWidth / 20, Game.screenWidth / 2);
                } else {
                    values[6] = values[5] = (short)Game.randomBetween(boxTop / 20, boxTop / 2);
                }

                values[17] = (short)(values[3] + values[5] / 2);
                values[18] = (short)(values[4] + values[6] / 2);

                offsetX2 = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                offsetY2 = Game.randomBetween(boxTop / 10, boxTop / 5);

                offsetX1 = values[17];
                offsetY1 = values[18];
                break;
            case 1:
                values[3] = (short)(Game.randomInt(Game.screenWidth / 4) + Game.screenWidth / 4);
                values[4] = (short)(Game.randomInt(boxTop / 4) + boxTop / 4);
                // Builds three points: a corner (3,4), a second point (5,6) and a third point
                // (7,8) offset from the second, with both offsets flipped half the time.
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
                
                // The clamp is applied from index 3 onward before the offsets below are taken, so
                // they use the clamped coordinates.
                clampValues(3);
                    
                int offsetX = values[5] - values[3];
                int offsetY = values[6] - values[4];

                // Subtracting the corner-to-second offset from the third point gives a fourth
                // point (9,10), the reference for this type.
                values[9] = (short)(values[7] - offsetX);
                values[10] = (short)(values[8] - offsetY);
    
                offsetX2 = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                offsetY2 = Game.randomBetween(boxTop / 10, boxTop / 5);
    
                offsetX1 = values[9];
                offsetY1 = values[10];
                break;
            case 2:
                // The reference point keeps an 8-pixel margin from the left, right and top edges.
                values[17] = (short)Game.randomBetween(8, Game.screenWidth - 9);
                values[18] = (short)Game.randomBetween(8, boxTop - 9);
                offsetX2 = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                offsetY2 = Game.randomBetween(boxTop / 10, boxTop / 5);
                offsetX1 = values[17];
                offsetY1 = values[18];
        
                tmp = Game.randomInt(2);
        
                // Three lines start on one side and end on the other; tmp chooses left-to-right or
                // right-to-left.
                values[3] = tmp == 0 ? 0 : (short)Game.screenWidth;
                values[4] = (short)Game.randomInt(boxTop / 2 - boxTop / 20);
                values[5] = tmp == 0 ? (short)Game.screenWidth : (short)0;
                values[6] = (short)Game.randomInt(boxTop - 1);
                values[7] = tmp == 0 ? (short)0 : (short)Game.screenWidth;
                values[8] = (short)Game.randomBetween(boxTop / 2 + boxTop / 20, boxTop - 1);

                tmp = Game.randomBetween(25, 75);
                // Each of the three points lies 25 to 75 percent of the way from its line's start
                // to the reference point; with start 0, reference 100 and tmp 40 the point is at
                // 40.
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
                values[3] = (short)Game.randomInt(Game.screenWidth / 2); // x
                values[4] = (short)Game.randomInt(boxTop / 2);  // y

                values[5] = (short)(values[3] + Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5)); // x
                values[6] = (short)(values[4] + Game.randomBetween(boxTop / 10, boxTop / 5)); // y

                // The third x can fall up to a tenth of the screen left of the first point.
                values[7] = (short)(values[3] + Game.randomInt(Game.screenWidth / 6) - Game.screenWidth / 10); // x
                values[8] = (short)(values[4] + Game.randomBetween(boxTop / 6, boxTop / 5)); // y

                clampValues(3);

                // find center

                values[17] = (short)((values[3] + values[5] + values[7]) / 3);
                values[18] = (short)((values[4] + values[6] + values[8]) / 3);

                // At level 4 the offset is zero and the reference is the previous values[15] and
                // values[16], so the candidate stays where the last one was.
                if(level != 4) {
                    offsetX2 = Game.randomBetween(Game.screenWidth / 10, Game.screenWidth / 5);
                    offsetY2 = Game.randomBetween(boxTop / 10, boxTop / 5);

                    offsetX1 = values[17];
                    offsetY1 = values[18];
                } else {
                    offsetX2 = 0;
                    offsetY2 = 0;

                    offsetX1 = values[15];
                    offsetY1 = values[16];
                }

                break;
            }

            // The candidate lies on a random side of the reference along each axis.
            if(Game.randomInt(2) == 1) {
                values[15] = (short)(offsetX1 + offsetX2); // x
            } else {
                values[15] = (short)(offsetX1 - offsetX2); // x
            }

            if(Game.randomInt(2) == 1) {
                values[16] = (short)(offsetY1 + offsetY2);  // y
            } else {
                values[16] = (short)(offsetY1 - offsetY2);  // y
            }

            // A candidate off screen is reflected to the other side by twice the offset; a second
            // overflow is not checked.
            if(values[15] > Game.screenWidth) {
                values[15] -= offsetX2 * 2;
            }

            if(values[15] < 0) {
                values[15] += offsetX2 * 2;
            }

            if(values[16] > boxTop) {
                values[16] -= offsetY2 * 2;
            }

            if(values[16] < 0) {
                values[16] += offsetY2 * 2;
            }

			// Question texts start at 160, one per question type.
			messageBox.show(((TextTable)Game.textTable).getString(160 + values[2]), Game.screenWidth);
			return;
        }
		case 2:
            // values[4] and values[5] are the grid size; the cursor in values[2], values[3] is
            // clamped to it.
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
					// Indexes as k + j, so with one row (values[5] is always 1) this addresses
					// cells 0 to values[4] - 1; each cell gets three binary attributes and, from
					// level 1, a four-way one.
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

            // Mode 3 builds two equations and mode 4 one; equation p uses values[2 + p*4] as left
            // operand, [3 + p*4] as right operand and [4 + p*4] as operator.
            for(int p = 0; p < (mode == 3 ? 2 : 1); p++) {
                int dice = 0, chance = 0, maxValue = 0;

                switch(level) {
                case 0:
                    // chance is the percent of left operands set to zero, used only in mode 3 at
                    // levels 0 and 1.
                    if(mode == 3) {
                        chance = 100;
                    } else {
                        chance = 0;
                    }

                    dice = 2;
                    maxValue = 10;
                    break;
                case 1:
                    if(mode == 3) {
                        chance = 50;
                    } else {
                        chance = 0;
                    }

                    dice = 2;

                    if(mode == 3) {
                        maxValue = 100;
                    } else {
                        maxValue = 50;
                    }
                    break;
                case 2:
                    chance = 0;
                    dice = 3;
                    maxValue = 10;
                    break;
                case 3:
                    chance = 0;
                    dice = 4;
                    maxValue = 10;
                    break;
                case 4:
                    chance = 0;
                    dice = 4;
                    maxValue = 100;
                    break;
                }

                values[1] = -1;

                if((mode != 3)) {
                    // In mode 4 the unused second-equation slot is marked -1.
                    values[5] = -1;
                }

                // operators: 0 = +, 1 = -, 2 = *, 3 = /
                values[4 + p * 4] = (short)Game.randomInt(dice);

                if(values[4 + p * 4] == 3) {
                    // Division uses a left operand of 50 to 100 so a small divisor can be found
                    // below.
                    values[2 + p * 4] = (short)Game.randomBetween(50, 100);
                } else {
                    if(Game.randomInt(100) < chance) {
                        values[2 + p * 4] = 0;
                    } else {
                        values[2 + p * 4] = (short)Game.randomBetween(1, maxValue);
                    }
                }

                // val is the intended result for + and -; the right operand is derived from it.
                short val = (short)Game.randomBetween(1, maxValue);
                
                switch(values[4 + p * 4]) {
                case 0:
                    // For + the right operand is val minus the left one, which may be negative.
                    values[3 + p * 4] = (short)(val - values[2 + p * 4]);
                    break;
                case 1:
                    values[3 + p * 4] = (short)(values[2 + p * 4] - val);
                    break;
                case 2:

                    if(mode == 4) {
                        values[3 + p * 4] = (short)Game.randomBetween(1, maxValue);
                    } else {
                        // Mode 3 allows a zero multiplier, mode 4 does not.
                        values[3 + p * 4] = (short)Game.randomBetween(0, maxValue);
                    }
                    
                    break;

                case 3:
    
                    {
                        int found = 0;
                        int count = 0;

                        while(found == 0) {
                            // Tries divisors 1 to 10 for an exact division; after six misses it
                            // falls back to 1, which always divides.
                            values[3 + p * 4] = (short)Game.randomBetween(1, 10);

                            if(values[2 + p * 4] % values[3 + p * 4] == 0) {
                                found = 1;
                            } else {
                                count++;
                            }
                            
                            if(count > 5) {
                                values[3 + p * 4]  = 1;
                                found = 1;
                            }
                        }
                    }

                    break;
                }

                // A negative right operand is made positive and the operator swaps between + and -
                // ((op + 1) % 2), which keeps the equation's result. Only + and - can produce
                // negatives here.
                if(values[3 + p * 4] < 0) {
                    values[3 + p * 4] = (short)Math.abs(values[3 + p * 4]);
                    // Division cannot reach this branch, since its operands are both positive.
                    values[4 + p * 4] = (short)((values[4 + p * 4] + 1) % 2);
                }

                System.out.println(values[2 + p * 4] + " " + values[4 + p * 4] + " " + values[3 + p * 4]);
            }
            return;
		case 5: { // matrix math

            values[1] = -1;
            values[2] = 0;

            // y is how many cells are drawn freely before the rest are forced toward the target
            // sum in values[2].
            int y = 3;
            int count = 0;
            int plusChance = 10;
            int reverseChance = 5;
            int fixChance = 5;

            switch(level) {
            case 0:    
                fixChance = 0;
                reverseChance = 0;
                plusChance = 10;
                y = 2;
                break;
            case 1:
                fixChance = 5;
                reverseChance = 0;
                plusChance = 10;
                y = 2;
                break;
            case 2:
                fixChance = 5;
                reverseChance = 0;
                plusChance = 10;
                y = 3;
                break;
            case 3:
                fixChance = 5;
                reverseChance = 5;
                plusChance = 10;
                y = 4;
                break;
            case 4:
                fixChance = 10;
                reverseChance = 10;
                plusChance = 10;
                y = 4;
                break;
            }

            int sum = 0;
            values[2] = (short)Game.randomInt(plusChance);
            values[5] = -1;

            // The 3x3 grid is filled column by column; column 0 of each cell is the number 1 to 6,
            // column 1 its operation: 0 adds, 1 subtracts, 2 adds 7 minus the number.
            for(int i = 0; i < 3; i++) {
                for(int j = 0; j < 3; j++) {
                    // Once the running sum equals the target after at least two cells, the
                    // remaining cells are zeroed and not counted.
                    if(sum == values[2] && count >= 2) {
                        cells[j * 3 + i][0] = 0;
                        cells[j * 3 + i][1] = 0;
                    } else {
                        // After y cells each cell moves the sum toward the target by up to 6,
                        // subtracting when above it; a step of 0 can occur only if the sum already
                        // hit the target with fewer than two cells.
                        if(count >= y) {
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
                            int dif = Game.randomInt(100);

                            if(dif < fixChance) {
                                cells[j * 3 + i][1] = 1;
                            } else if(dif < fixChance + reverseChance) {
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
                            // With number 2 this adds 5.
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
            // values[1] starts at 30 in this mode instead of -1.
            values[5] = 0;
            values[1] = 30;

            int verifyRandom = 0;
            int squareCount = 0;
            int chance10 = 0;

            switch(level) {
            case 0:
                // values[4] is the square side, verifyRandom the most filled cells allowed and
                // chance10 the percent of filled cells.
                values[4] = 2;
                verifyRandom = 4;
                chance10 = 25;
                break;
            case 1:
                values[4] = 3;
                verifyRandom = 9;
                chance10 = 33;
                break;
            case 2:
                values[4] = 4;
                verifyRandom = 9;
                chance10 = 33;
                break;
			case 3:
				values[4] = 4;
				verifyRandom = 16;
				chance10 = 66;
				break;
            case 4:
                values[4] = 5;
                verifyRandom = 25;
                chance10 = 33;
                break;
            }

            if(values[2] > values[4]) {
                values[2] = values[4];
            }

            if(values[3] > values[4]) {
                values[3] = values[4];
            }

            // The board is redrawn until hasMismatch accepts it.
            do { 
                for(int j = 0; j < activeGridSize; j++) {
                    for(int k = 0; k < activeGridSize; k++) { 
                        cells[j * activeGridSize + k][1] = 0;

                        if(j < values[4] && k < values[4]) {
                            // squareCount is never raised, so the verifyRandom cap has no effect
                            // as shown.
                            if(squareCount < verifyRandom && Game.randomInt(100) < chance10) {
                                cells[j * activeGridSize + k][0] = 1;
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
            int chance10 = 0;
            tmp = 0;
            
            // Each level's chance10 is the number of answer choices, and tmp the first text index
            // of that level's names.
            int maxRandom10 = 24;
            int maxRandom20 = 12;
            int maxRandom50 = 9;
            int maxRandom80 =  16;
            int maxRandom90 =  23;
            
            switch(level) {
            case 0:
                chance10 = maxRandom10;

                // Sprites are reloaded only when the level changed this round.
                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadFrames(27649);
                    animations[0] = ResourceLoader.loadSpriteSet(27648);
                    animations[0].setSprites(imageSets[0]);
                }

                tmp = 174;
                break;
            case 1:
                chance10 = maxRandom20;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadFrames(26625);
                    animations[0] = ResourceLoader.loadSpriteSet(26624);
                    animations[0].setSprites(imageSets[0]);
                }

                tmp = 203;
                break;
            case 2:
                chance10 = maxRandom50;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadFrames(29697);
                    animations[0] = ResourceLoader.loadSpriteSet(29696);
                    animations[0].setSprites(imageSets[0]);
                }

                tmp = 219;
                break;
            case 3:
                chance10 = maxRandom80;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadFrames(28673);
                    animations[0] = ResourceLoader.loadSpriteSet(28672);
                    animations[0].setSprites(imageSets[0]);
                }

                tmp = 233;
                break;
            case 4:
                chance10 = maxRandom90;

                if(prevLevel != level) {
                    imageSets[0] = ResourceLoader.loadFrames(25601);
                    animations[0] = ResourceLoader.loadSpriteSet(25600);
                    animations[0].setSprites(imageSets[0]);
                }

                tmp = 253;
                break;

            }

            // values[2] is the correct item; one of the three slots (values[4] to values[6]) holds
            // it.
            values[2] = (short)Game.randomInt(chance10);

            int v = Game.randomInt(3);

            for(int i = 0; i < 3; i++) {
                values[4 + i] = -1;
            }

            for(int j = 0; j < 3; j++) {
                if(j == v) {
                    values[4 + j] = values[2];
                } else {
                    // Other slots get random items distinct from each other and from the answer,
                    // so chance10 must be at least 3 or this loops forever.
                    do {
                        values[4 + j] = (short)Game.randomInt(chance10);
                    } while(!isUniqueValue(4, 6, 4 + j) || values[4 + j] == values[2]);
                }
            }

            textBuffer.setLength(0);
            textBuffer.append(((TextTable)Game.textTable).getString(tmp + values[2]));

			return;
        }
		case 8: { // clusters

			// count5 is how many cells the 10x10 board receives, five plus the level.
			int count5 = 5;

            switch(level) {
			case 0:
                count5 = 5;
                break;
			case 1:
                count5 = 6;
                break;
			case 2:
                count5 = 7;
                break;
			case 3:
                count5 = 8;
                break;
			case 4:
                count5 = 9;
                break;
            }

            if(values[2] > 10) {
                values[2] = 10;
            }
    
            if(values[3] > 10) {
                values[3] = 10;
            }
    
            values[1] = 20;
            // The cluster state is reset to fixed start values.
            values[6] = -2;
            values[7] = -50;
    
            short cellCount = 0;
        
            for(int q = 0; q < 10; q++) {
                for(int r = 0; r < 10; r++) {
                    cells[r * 10 + q][0] = -1;
                    cells[r * 10 + q][1] = -1;
                }
            }
    
            while(cellCount < count5) {
                short x = (short)Game.randomInt(10);
                short y = (short)Game.randomInt(10);
        
                // A cell is placed only where none is yet, so exactly count5 different cells are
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


			// cells[0] holds each card's depth for 25 cards, cells[1] a vertical position near
			// mid-screen and cells[2] a value from 4 to 8.
			for(int i = 0; i < 5; i++) {
				for(int j = 0; j < 5; j++) {
					cells[0][i * 5 + j] = 0;
					cells[1][i * 5 + j] = Game.screenHeight / 2 + Game.randomInt(10);
					cells[2][i * 5 + j] = Game.randomBetween(4, 8);
				}
			}

			values[3] = 0;
			values[1] = -1;
			values[5] = -1;

			// Layers are added until at least two exist in total; values[2] caps the total and
			// values[4] is the percent chance per layer.
			while(values[3] < 2) {
				for(int x = 0; x < 5; x++) {
					for(int y = 0; y < 5; y++) {			
						int newVal = 0;

						for(int z = 0; z < 3; z++) {
							// A card may grow on the first row or column or next to a card already
							// grown, and deeper layers need the previous layer first.
							if((values[3] < values[2]) && ((x == 0 || y == 0) && z == 0 || x > 0 && cells[0][(x - 1) * 5 + y] != 0 && (z == 0 || z > 0 && newVal >= z - 1) || y > 0 && cells[0][x * 5 + (y - 1)] != 0 && (z == 0 || newVal >= z - 1))) {
								if(Game.randomInt(100) < values[4]) {
									newVal++;
									values[3]++;
								}
							}
						}

						cells[0][x * 5 + y] += newVal;
					}
				}
			}

            // verify

            for(int i = 0; i < 4; i++) {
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

            // Slots 4 and up of actors are cleared for the flowchart.
            for(int i = 4; i < actors.length; i++) {
                actors[i] = null;
            }

            // x is the number of chart items and z the number of symbol kinds; chance is the
            // percent of extra links.
            int x = 0, z = 0;
            z = 8;
            x = 10;
            int chance = 10;

            switch(level) {
            case 0:
                x = 5;
                chance = 50;
                break;
            case 1:
                x = 5;
                chance = 10;
                break;
            case 2:
                x = 10;
                chance = 50;
                break;
            case 3:
                x = 10;
                chance = 25;
                break;
            case 4:
                x = 15;
                chance = 25;
                break;
            }

            if(values[2] > 5) {
                values[2] = 5;
            }


            if(values[3] > 6) {
                values[3] = 6;
            }

            // The grid is rebuilt to one row per item with -1 marking empty.
            grid = new short[x][2];

            for(int j = 0; j < grid.length; j++) {
                grid[j][0] = -1;
            }

            values[4] = -1;
            values[5] = -1;
            values[6] = -1;
            values[7] = -1;
            values[1] = -1;
    
            int[][] chartItems = new int[x][4];
    
            // The chart board is 5 rows by 6 columns, indexed row * 6 + column.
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
    
            for(int i = 0; i < chartItems.length; i++) {
                chartItems[i][0] = Game.randomInt(z);
    
                if(i > 0) {
                    // Each item links back to the previous one unless they share a symbol.
                    if(chartItems[i][0] != chartItems[i - 1][0]) {
                        chartItems[i][1] = chartItems[i - 1][0];
                    }
                }
    
                for(int j = 2; j < 4; j++) {
                    if(Game.randomInt(100) < chance) {
                        chartItems[i][j] = Game.randomInt(z);
                    }
                }
    
                int found = 0;
                
                // Items are placed on random free squares; with 15 items on 30 squares a free one
                // always exists.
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

			int diff = 50;
            // A value of 100 to 200 is split into counts of 100, 50, 20, 10 and 1 in values[4] to
            // values[8].
            short referenceValue = (short)Game.randomBetween(100, 200);
	
			// diff is the range of the second value around the first: 100 at level 0 falling to 10
			// at level 4.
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
			
            // randomInt(referenceValue / 100) with 100 to 199 can only give 0, and then the 50s
            // count is computed as twice the whole hundreds, e.g. 150 gives 2.
            values[4] = (short)Game.randomInt(referenceValue / 100);
            values[5] = (short)((referenceValue - values[4] * 100) / 100 * 2);
			
			// Under 60 left, the 20s count is random, which leaves more for tens and ones.
			if((referenceValue - ((values[4] * 100) + (values[5] * 50))) < 60) {
				values[6] = (short)Game.randomInt((referenceValue - ((values[4] * 100) + (values[5] * 50))) / 20);
			} else {
                values[6] = (short)((referenceValue - ((values[4] * 100) + (values[5] * 50))) / 20);
			}
			
            values[7] = (short)((referenceValue - ((values[4] * 100) + (values[5] * 50) + (values[6] * 20))) / 10);
            values[8] = (short)(referenceValue - ((values[4] * 100) + (values[5] * 50) + (values[6] * 20) + (values[7] * 10)));
			
			// The second value differs from the first.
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
			
			// Both values are laid out over a 6 by 3 grid: each cell takes a denomination that
			// still has count left, and is -1 when none is left.
			for(int j = 0; j < 2; j++) {
				int[] chimeTotals = new int[5];
			
				for(int x = 0; x < 6; x++) {
					for(int y = 0; y < 3; y++) {
						
						short remaining = 0;
						
						for(short i = 0; i < 5; i++) {
							switch(j) {
							case 0:
                                if(chimeTotals[i] < values[4 + i]) {
									remaining++;
								}
			
								break;
							case 1:
                                if(chimeTotals[i] < values[9 + i]) {
									remaining++;
                                }
								
								break;
							}
						}
						
						short[] remainderSpace = new short[remaining];
						
						short c = 0;
							
						for(short i = 0; i < 5; i++) {
							switch(j) {
							case 0:
                                if(chimeTotals[i] < values[4 + i]) {
									remainderSpace[c] = (short)(0 + i);
									c++;
								}
			
								break;
							case 1:
                                if(chimeTotals[i] < values[9 + i]) {
									remainderSpace[c] = (short)(0 + i);
									c++;
								}
								
								break;
							}
						}
						
						if(remainderSpace.length > 0) {
							// randomInt(length - 1) never picks the last remaining denomination
							// and gives 0 when only one is left.
							c = remainderSpace[(short)Game.randomInt(remainderSpace.length - 1)];
							cells[j][y * 6 + x] = c;
							chimeTotals[cells[j][y * 6 + x]]++;
						} else {
							cells[j][y * 6 + x] = -1;	
						}
					}
				}
				
				int r = 0;
				r++;
			}
			
            // rows 2 and 3 are derived from rows 0 and 1

            for(int i = 0; i < 6; i++) {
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

			// maxRand sets the block area: 3 gives 3 columns and 1 row, 6 gives 3 columns and 2
			// rows.
			int maxRand = 8;
            values[1] = -1;

			switch(level) {
			case 0:
				maxRand = 3;
                values[4] = 2;
				break;
			case 1:
                maxRand = 3;
                values[4] = 3;
				break;
			case 2:
                maxRand = 3;
                values[4] = (short)(2 + Game.randomInt(2));
				break;
			case 3:
                maxRand = 6;

				if(Game.randomInt(100) < 30) {
                    values[4] = (short)(2 + Game.randomInt(2));
				} else {
                    // At level 3 the previous count is mostly kept but clamped to 2 or 3.
                    if(values[4] > 3) {
                        values[4] = 3;
					} else if(values[4] < 2) {
                        values[4] = 2;
					}
				}

                break;
			case 4:
                maxRand = 6;
                values[4] = (short)(2 + Game.randomInt(2));
				break;
            }

            values[7] = (short)((maxRand - 1) % 3 + 1);
            values[8] = (short)(maxRand / 3);

            // The cursor in values[5], values[6] is clamped to the area and never below 0.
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
    
            int maxValue = 6;

            for(int j = 0; j < 2; j++) {
                for(int k = 0; k < 3; k++) {
                    cells[k][j] = -1;
                }
            }

            for(int j = 0; j < 2; j++) {
                for(int k = 0; k < 3; k++) {
                    if(k < values[7] && j < values[8]) {
                        // Each used cell draws one of six block types until isUniqueAt accepts it.
                        do {
                            cells[k][j] = Game.randomInt(maxValue);

                        } while(!isUniqueAt(k, j));
                    } else {
                        cells[k][j] = -1;
                    }
                }
            }

            // Two random cells give the target types; the image for values[3] is loaded from its
            // own block frames.
            values[3] = (short)cells[Game.randomInt(values[7])][Game.randomInt(values[8])];
            values[2] = (short)cells[Game.randomInt(values[7])][Game.randomInt(values[8])];

            switch(values[3]) {
            case 0:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30727));
                break;
            case 1:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30725));
                break;
            case 2:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30723));
                break;
            case 3:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30728));
                break;
            case 4:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30724));
                break;
            case 5:
                imageSets[0] = ResourceLoader.loadLayered(30720, ResourceLoader.loadBlockFrames(30726));
                break;
            }

			return;
        }
        case 14: { // guitar chord

            // values[2] is the most strings used, from 2 to 5 by level; finger positions range
            // from -level-based limit to the same limit.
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

            int maxValue = values[2] * 2 + 1;

            for(int j = 0; j < 5; j++) {
                cells[j][0] = 0;
                cells[j][1] = 0;
            }

            short count = 0;

            // Passes repeat until at least two strings are used, skipping strings already set.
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

            // values[2] becomes the number of strings actually set.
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

            // Every count of used cells lands in default.
            switch(usedCells / 4) {
            default:
                values[1] = 20;
                values[6] = -4;
                values[7] = -50;
        
                if(values[2] > 10) {
                    values[2] = 10;
                }
        
                if(values[3] > 10) {
                    values[3] = 10;
                }
        
                // A wrong answer records the frame count in outcome slot 1 and goes to the result
                // screen, but the next cell is still added.
                if(values[2] != values[4] || values[3] != values[5]) {
                    Game.outcomes[Game.playerIndex][1] = frames;                
                    Game.showScreen(new GameScreen((byte)18));
                    Game.menu.firstRow = 0;
                }
        
                int cellFound1 = 0;
                
                while(cellFound1 == 0) {
                    short x = (short)Game.randomInt(10);
                    short y = (short)Game.randomInt(10);
        
                    if(cells[x * 10 + y][0] < 0) {
                        cells[x * 10 + y][0] = Game.randomInt(16);
                        cells[x * 10 + y][1] = Game.randomInt(4);
                        values[4] = x;
                        values[5] = y;
                        cellFound1 = 1;                               
                    }
                }
                break; 
            }

            return;
        }
        case 18: // enter code

            // A wrong code records the frame count in outcome slot 2; the entered flags are then
            // cleared and saved either way.
            if(!matchesLetters(flags, cells[values[2]]))  {
                Game.outcomes[Game.playerIndex][2] = frames;           
                Game.showScreen(new GameScreen((byte)18));
                Game.menu.firstRow = 0;
            }

            for(int i = 0; i < flags.length; i++) {
                flags[i] = 0;
            }

            bufLen = 0;

            Game.saveFlags(flags);

			break;
        case 19: // puzzle game
            values[4] = 10;

            // Five puzzles are played, values[5] from 0 to 4; after the last the frame count goes
            // to outcome slot 3.
            if(values[5] < 4) {
                values[5]++;
            } else {
                Game.outcomes[Game.playerIndex][3] = frames;            
                Game.showScreen(new GameScreen((byte)18));
                Game.menu.firstRow = 0;
            }


            for(int j = 0; j < values[4]; j++) {
                for(int k = 0; k < values[4]; k++) {
                    cells[k * boardSize + j][1] = 0;
                    // Each puzzle is a 10 by 10 block taken from sequences at row values[5] * 10.
                    cells[k * boardSize + j][0] = sequences[values[5] * 10 + j][k];
                }
            }

            return;
        default:
            return;
		}

        // modes 10 and 18: fill three rows with random letters or with a text entry
        values[1] = -1;
        values[7] = 3;

        // Mode 10 uses character codes 65 to 91 and mode 18 text entries 300 to 309.
        int rangeStart = 65;
        int rangeEnd = 91;
        int letterCount = 3;
        int slotCount = 2;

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
            // Rows are redrawn until isRowValid accepts them.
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
                    int entry = Game.randomBetween(rangeStart, rangeEnd);

                    for(int col = 0; col < cells[row].length; col++) {
                        // Mode 18 copies the entry's characters and pads the row with 0.
                        if(((TextTable)Game.textTable).getString(entry).length() > col) {
                            cells[row][col] = ((TextTable)Game.textTable).getString(entry).charAt(col);
                        } else {
                            cells[row][col] = 0;
                        }
                    }
                }
            } while(!isRowValid(row));
        }

        values[2] = (short)Game.randomInt(3);

        // slotCount marks how many of the two answer slots are active: an active slot has value 0
        // and flag 1, an unused one -1 and 0.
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

}
