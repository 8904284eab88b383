public class PuzzleScreen extends Scene {
	short mode = 0;
	short depth = 0;
	short level = 1;
	short frames = 0;
	short ticks = 0;
	short bestStreak = 0;
	short shiftH = 0;
	short[] values = new short[20];
	static short boardSize = 5;
	static short boxTop;
	static short activeGridSize = PuzzleScreen.boardSize;
	long offsetTime = 0L;
	long startTime = 0L;
	int[][] cells;

	void advance() {
		// shiftH counts the current streak, and bestStreak only ever rises to match it. retreat
		// resets the streak to zero but leaves bestStreak alone.
		shiftH++;
		if (shiftH > bestStreak) {
			bestStreak = shiftH;
		}

		frames++;
		ticks++;
		// values[0] is a short, so the += narrows the sum and wraps past 32767.
		if (mode == 9 || mode == 5 || mode == 8 || mode == 4) {
			// Score gain depends on mode and level: level 2 adds 6 in these modes, 9 in mode 11, 4
			// in modes 0 and 6, and 3 in every other mode.
			values[0] += (level + 1) * 2;
		} else if (mode == 11) {
			values[0] += (level + 1) * 3;
		} else if (mode == 0 || mode == 6) {
			// Adds 2 raised to level, so level 0 adds 1 and level 3 adds 8. The int power
			// overflows once level reaches 31.
			int power = 1;

			for (int index = 0; index < level; index++) {
				power *= 2;
			}

			values[0] += power;
		} else {
			values[0] += level + 1;
		}

		Game.tracker.report(0, 1);
		depth++;
	}

	void retreat() {
		if (mode == 1) {
		}

		Scene.stateFlag = 1;
		shiftH = 0;
		++ticks;
		Game.tracker.report(0, 2);
		this.depth--;
	}

	int countDigits(int value) {
		// Negative input returns 0 digits, not the digit count of its magnitude.
		if (value < 0) {
			return 0;
		} else if (value == 0) {
			return 1;
		} else {
			int count;
			// Counts decimal digits by repeated division, so 305 gives 3. Zero is handled above
			// because the loop would return 0 for it.
			for (count = 0; value != 0; value /= 10) {
				++count;
			}

			return count;
		}
	}

	int evaluateOperation() {
		// Mode 9 ignores the operator and returns the second operand.
		if (mode == 9) {
			return this.values[3];
		} else {
			// values[4] picks the operator: 0 is +, 1 is -, 2 is *, 3 is /. Any other value gives
			// -1, which can't be told apart from a real result of -1. Operator 3 with values[3] at
			// 0 throws ArithmeticException.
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

	int evaluate(int index) {
		// Operation index is stored in a block of four shorts starting at values[1 + index * 4].
		// Index 1 reads slots 6 to 8.
		switch (values[4 + index * 4]) {
			case 0:
				return values[2 + index * 4] + values[3 + index * 4];
			case 1:
				return values[2 + index * 4] - values[3 + index * 4];
			case 2:
				return values[2 + index * 4] * values[3 + index * 4];
			case 3:
				return values[2 + index * 4] / values[3 + index * 4];
			default:
				return -1;
		}
	}

	int compareResults() {
		if (evaluate(0) > evaluate(1)) {
			return 1;
		} else if (evaluate(1) > evaluate(0)) {
			return -1;
		} else {
			return 0;
		}
	}

	boolean isComplete() {
		boolean result = true;

		for (int row = 0; row < values[4]; row++) {
			for (int col = 0; col < values[4]; col++) {
				// Cell slot 0 is compared with slot 1, and the cell fails when either slot alone
				// is 1. Cells where neither slot is 1 always pass.
				if (this.cells[row * boardSize + col][0] == 1 && this.cells[row * boardSize + col][0] != this.cells[row * boardSize + col][1] || this.cells[row * boardSize + col][1] == 1 && this.cells[row * boardSize + col][0] != 1) {
					result = false;
				}
			}
		}

		return result;
	}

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

				if (this.cells[row * boardSize + col][0] == 0) {
					streak = 0;
				}

				if (streak > best) {
					best = streak;
				}
			}

			// The check runs once per row, and the first row that passes returns true.
			if (count > values[4] - best) {
				return true;
			}

			best = 0;
			streak = 0;
			count = 0;
		}

		return false;
	}

	boolean isSymmetric() {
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

	int distance(int x1, int y1, int x2, int y2) {
		return Game.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	int findDominantRow() {
		int best = 0;

		for (int row = 0; row < 5; row++) {
			// Only rows 0 to 4 are scanned. Ties keep the earlier row because the comparison is
			// strict.
			if (Math.abs(this.cells[row][1]) > Math.abs(this.cells[best][1])) {
				best = row;
			}
		}

		return best;
	}

	boolean isUniqueValue(int start, int end, int index) {
		// end is inclusive. The slot being tested is skipped so it does not match itself.
		for (int k = start; k <= end; k++) {
			if (k != index && values[k] == values[index]) {
				return false;
			}
		}

		return true;
	}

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

	boolean isUniqueRow(int rowIndex) {
		// A row is compared only with earlier rows, so the first duplicate of any row returns
		// false.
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
				// In mode 14, a zero cell is never unique. In modes other than 13 and 14 all
				// bounds stay 0, so the scan is empty and the result is true.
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

	boolean checkOrientation() {
		int orientation = -1;

		if (values[2] > values[3]) {
			orientation = 1;
		} else {
			orientation = 2;
		}

		if (values[14] == orientation) {
			return true;
		}

		return false;
	}

	void appendDigit(short digit) {
		// A negative values[5] means no digit has been entered yet. Each later digit shifts the
		// value left one decimal place, so 4 and then 7 gives 47.
		if (values[5] < 0) {
			values[5] = digit;
		} else {
			values[5] *= 10;
			values[5] += digit;
		}

	}

	StringBuffer toRoman(int value) {
		int thresholds[] = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		String symbols[] = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

		StringBuffer result = new StringBuffer();
		// Zero and negatives have no Roman form and yield "N".
		if (value <= 0) {
			return new StringBuffer("N");
		}
		for (int index = 0; index < 13; index++) {
			// Greedy subtraction over the descending table, so 1994 gives M, CM, XC, IV.
			while (value >= thresholds[index]) {
				value -= thresholds[index];
				result.append(symbols[index]);
			}
		}
		return result;
	}

	boolean matchesLetters(byte[] letters, int[] expected) {
		for (int i = 0; i < expected.length; i++) {
			// Positions where neither side is an uppercase letter always match, which makes
			// non-letters wildcards.
			if (letters[i] != expected[i] && (
					expected[i] >= 'A' && expected[i] <= 'Z'
							|| letters[i] >= 'A' && letters[i] <= 'Z')) {
				return false;
			}
		}
		return true;
	}

	public void clampValues(int count) {
		for (int i = 0; i < count; i++) {
			// Each pair at values[3 + 2i] and values[4 + 2i] is clamped to 0..Game.maxValue and
			// 0..boxTop. Because the stride is 2, pairs overlap the operand slots used elsewhere.
			if (values[3 + i * 2] < 0) {
				values[3 + i * 2] = 0;
			} else if (values[3 + i * 2] > Game.maxValue) {
				values[3 + i * 2] = Game.maxValue;
			}

			if (values[4 + i * 2] < 0) {
				values[4 + i * 2] = 0;
			} else if (values[4 + i * 2] > boxTop) {
				values[4 + i * 2] = boxTop;
			}
		}

	}

	public void onStart() {
		super.onStart();
		startTime = Game.clock;
		setMenuMode((short) 0);
	}

	public void enterHint() {
		super.onStart();
		startTime = Game.clock;
		setMenuMode((short) 4);
	}

	public void enterAt(int firstRow) {
		super.onStart();
		startTime = Game.clock;
		this.firstRow = firstRow;
		setMenuMode((short) 3);
	}

	public void onStop() {
		super.onStop();
		// Paused time builds up in offsetTime. Each start resets startTime, so onStop must follow
		// a start.
		offsetTime = offsetTime + (Game.clock - startTime);
		labels[0] = ((TextTable) Game.textTable).get(131);
		labels[2] = ((TextTable) Game.textTable).get(133);
		if (mode != 9 && mode != 4 && mode != 5 && mode != 12) {
			if (mode == 11) {
				labels[1] = ((TextTable) Game.textTable).get(298);
			} else if (mode != 6 && mode != 0 && mode != 19) {
				if (mode == 15 || mode == 16) {
					labels[1] = "";
					labels[2] = "";
				} else {
					labels[1] = ((TextTable) Game.textTable).get(132);
				}
			} else {
				labels[1] = ((TextTable) Game.textTable).get(164);
			}
		} else {
			labels[1] = "";
		}

		labels[3] = "";
	}
}
