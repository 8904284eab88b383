/*
 * Unit checks of the rules the jobs rely on. They call PuzzleScreen verdicts, scoring and levels,
 * key state, text wrapping, painting, packs, record stores, sound priority and multi-tap entry
 * directly on a stopped game. stopGame runs the MIDlet to its main menu and ends it once, so the
 * tests share its canvas and English strings with no frame thread changing state. Several tests
 * write profile slot 2 and clear it afterwards, and clearStore removes every record store at the
 * end.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, one test per family. The MIDlet is run to its main menu (English
 * strings loaded) and then ended, so its canvas, strings and record store are used with no frame
 * thread running.
 */
public class RulesTest {

	static TextTable t;

	@BeforeClass
	public static void stopGame() throws Exception {
		Phone.mainMenu();
		Phone.stop();
		// The ended game's canvas stays usable for strings, keys and stores, and every test
		// reaches it through t.
		t = Game.canvas;
	}

	@AfterClass
	public static void clearStore() throws Exception {
		// Slot 0 is restored because several tests switch Game.slot to 2.
		Game.slot = 0;
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so name must be declared
			// there and not inherited.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The slot a SoundPlayer has queued, -1 for none. */
	static int pending(Object player) {
		return (Integer) field(player, "pendingIndex");
	}

	static PuzzleScreen puzzle(int mode, int... values) {
		// values is filled from index 0, so the third argument lands in values[2].
		PuzzleScreen p = new PuzzleScreen((short) mode);
		for (int i = 0; i < values.length; i++)
			p.values[i] = (short) values[i];
		return p;
	}

	@Test
	public void arithmeticAndNumberVerdicts() {
		// values[2] op values[4] values[3]
		assertEquals(12, puzzle(3, 0, 0, 7, 5, 0).evaluateOperation());
		// Trace of values[2] op values[4] values[3]: op 0 gives 7+5=12, op 1 gives 7-5=2, op 2
		// gives 7*5=35, and op 3 gives 17/5=3 with integer division.
		assertEquals(2, puzzle(3, 0, 0, 7, 5, 1).evaluateOperation());
		assertEquals(35, puzzle(3, 0, 0, 7, 5, 2).evaluateOperation());
		assertEquals(3, puzzle(3, 0, 0, 17, 5, 3).evaluateOperation());
		// The same values and op 2 give 5 in mode 9, so the meaning of the operator depends on the
		// mode.
		assertEquals(5, puzzle(9, 0, 0, 7, 5, 2).evaluateOperation());
		// two operations: slots 2..4 and 6..8
		assertEquals(1, puzzle(3, 0, 0, 4, 4, 2, 0, 9, 6, 0).compareResults());
		assertEquals(-1, puzzle(3, 0, 0, 4, 3, 0, 0, 9, 6, 0).compareResults());
		assertEquals(0, puzzle(3, 0, 0, 2, 6, 2, 0, 20, 8, 1).compareResults());
		PuzzleScreen p = puzzle(4);
		// Zero has one digit, while a negative number counts as none.
		assertEquals(1, p.countDigits(0));
		assertEquals(3, p.countDigits(305));
		assertEquals(0, p.countDigits(-4));
		assertEquals("MCMXCIV", p.toRoman(1994).toString());
		assertEquals("XLIX", p.toRoman(49).toString());
		assertEquals("N", p.toRoman(0).toString());
		// -1 marks an empty answer, so the first digit replaces it and the next one is appended:
		// 4, then 47.
		p.values[5] = -1;
		p.appendDigit((short) 4);
		p.appendDigit((short) 7);
		assertEquals(47, p.values[5]);
	}

	@Test
	public void gridAndRowVerdicts() {
		PuzzleScreen.boardSize = 5;
		// Column 0 of each cell is the solution and column 1 is the player's mark; cells 0 and 7
		// must be filled.
		PuzzleScreen p = puzzle(0, 0, 0, 0, 0, 3);
		p.cells = new int[25][2];
		p.cells[0][0] = p.cells[7][0] = 1;
		p.cells[12][0] = -1;
		assertFalse(p.isComplete());
		p.cells[0][1] = p.cells[7][1] = 1;
		// A cross (2) on a cell that should stay empty is allowed, so the board counts as
		// complete; cell 12's -1 solution needs no mark.
		p.cells[6][1] = 2; // crossed out
		assertTrue(p.isComplete());
		p.cells[11][1] = 1;
		assertFalse("a marked empty cell", p.isComplete());

		p = puzzle(9);
		// Row 1 (1,2,4) differs from every other row, while row 2 repeats row 0.
		p.cells = new int[][] { { 1, 2, 3 }, { 1, 2, 4 }, { 1, 2, 3 } };
		assertTrue(p.isUniqueRow(1));
		assertFalse(p.isUniqueRow(2));
		p = puzzle(13);
		p.cells = new int[][] { { 1, -2 }, { 3, 4 }, { 5, 2 } };
		assertFalse("same value, other sign", p.isUniqueAt(0, 1));
		assertTrue(p.isUniqueAt(1, 0));
	}

	@Test
	public void bigPictureCluesFitBesideAndAboveTheGrid() {
		// Row clues have room for 2 runs, column clues for 3 single-digit runs.
		byte[][] s = PuzzleScreen.sequences;
		for (int p = 0; p < 50; p += 10)
			for (int i = 0; i < 10; i++) {
				int rowRuns = 0, colRuns = 0, colFilled = 0;
				for (int j = 0; j < 10; j++) {
					if (s[p + i][j] == 1 && (j == 0 || s[p + i][j - 1] == 0)) rowRuns++;
					if (s[p + j][i] == 1 && (j == 0 || s[p + j - 1][i] == 0)) colRuns++;
					colFilled += s[p + j][i];
				}
				assertTrue("picture " + p / 10 + " row " + i, rowRuns <= 2);
				// No column may be fully filled.
				assertTrue("picture " + p / 10 + " column " + i, colRuns <= 3 && colFilled < 10);
			}
	}

	@Test
	public void pointAndWordVerdicts() {
		PuzzleScreen p = puzzle(1);
		p.values[2] = 1; // question type 1: target in values[9], values[10]
		p.values[9] = 40;
		p.values[10] = 50;
		p.values[15] = 44;
		// Distance from (40,50) to (44,54) is about 5.66 and passes; (44,56) is 7.2 away and
		// fails.
		p.values[16] = 54; // distance 5.6
		assertTrue(p.isWithinRange());
		p.values[16] = 56; // 7.2
		assertFalse(p.isWithinRange());
		// With question type 7, even the exact target point fails, so the verdict depends on the
		// question type.
		p.values[2] = 7;
		p.values[15] = 40;
		p.values[16] = 50;
		assertFalse(p.isWithinRange());

		p = puzzle(12, 0, 0, 30, 20);
		// values[2]=30 and values[3]=20 pass with values[14]=1; making them equal fails.
		p.values[14] = 1;
		assertTrue(p.checkOrientation());
		p.values[3] = 30;
		assertFalse(p.checkOrientation());

		byte[] typed = { 'C', 'A', 'T', 0 };
		assertTrue(p.matchesLetters(typed, new int[] { 'C', 'A', 'T', 0 }));
		// A non-letter in the expected word is matched by a 0 byte in the typed word, but an extra
		// letter is not.
		assertTrue("non-letters match anything but letters", p.matchesLetters(typed, new int[] { 'C', 'A', 'T', ' ' }));
		assertFalse(p.matchesLetters(typed, new int[] { 'C', 'A', 'R', 0 }));
		assertFalse(p.matchesLetters(typed, new int[] { 'C', 'A', 'T', 'S' }));
	}

	@Test
	public void rightAnswersScoreByModeAndLevelAndBuildTheStreak() {
		// Each row is mode, level and the score values[0] expected after one right answer.
		int[][] cases = { { 4, 2, 6 }, { 11, 2, 9 }, { 0, 3, 8 }, { 6, 0, 1 }, { 1, 0, 1 }, { 3, 4, 5 } };
		for (int i = 0; i < cases.length; i++) {
			PuzzleScreen p = puzzle(cases[i][0]);
			p.level = (short) cases[i][1];
			p.advance();
			assertEquals("mode " + cases[i][0] + " level " + cases[i][1], cases[i][2], p.values[0]);
		}
		PuzzleScreen p = puzzle(3);
		p.advance();
		p.advance();
		p.retreat();
		p.advance();
		// Three right answers and one wrong: the streak restarts at 1 after the miss, the best
		// stays at 2, and the level trend nets 3 - 1 = 2.
		assertEquals(1, p.streak);
		assertEquals(2, p.bestStreak);
		assertEquals(3, p.correctCount);
		assertEquals(4, p.answerCount);
		assertEquals(2, p.levelTrend);
	}

	@Test
	public void levelMovesOneStepPastTheThresholdAndAtMostOneAboveTheSaved() {
		Game.slot = 2;
		// Level changes are checked against slot 2's saved levels, so that slot is emptied first.
		Game.clearSlot(2);
		PuzzleScreen.boardSize = 5;
		PuzzleScreen p = puzzle(0);
		p.cells = new int[25][2];
		p.level = 0;
		p.levelTrend = 3; // levelThresholds[0] is 3: not past it
		p.nextRound();
		assertEquals(0, p.level);
		p.levelTrend = 4;
		p.nextRound();
		assertEquals(1, p.level);
		// Moving up a level resets the trend to 0 and builds a level 1 board, with 4 in values[4].
		assertEquals(0, p.levelTrend);
		assertEquals(4, p.values[4]); // level 1 board
		p.levelTrend = 4;
		p.nextRound();
		// The saved level is still 0, so level 1 is the highest the round can reach.
		assertEquals("one level above the saved one at most", 1, p.level);
		p.levelTrend = -4;
		p.nextRound();
		assertEquals(0, p.level);
		p.levelTrend = -4;
		p.nextRound();
		// Level 0 is the floor, so a falling trend leaves it there.
		assertEquals(0, p.level);
		Game.puzzleLevels[2][0] = 4;
		p.level = 4;
		p.levelTrend = 4;
		p.nextRound();
		assertEquals("top level is 4", 4, p.level);
	}

	@Test
	public void roundEndSavesLevelAwardsAndUnlocks() {
		Game.slot = 2;
		Game.clearSlot(2);
		Game.unlockCounters[2][1] = 2;
		PuzzleScreen p = puzzle(4);
		// Puzzle 4 at level 4, a best streak of 5, 7 of 7 right and 90 s elapsed earn all four
		// awards, indices 4*4 = 16 to 19.
		p.level = 4;
		p.bestStreak = 5;
		p.correctCount = p.answerCount = 7;
		p.elapsed = 90000;
		p.nextRound();
		assertEquals(4, Game.puzzleLevels[2][4]);
		for (int i = 16; i < 20; i++)
			assertTrue("award " + i, Game.awards[2][i]);
		assertTrue(Game.achievementsChanged && Game.showUnlock);
		// Puzzle 4 is in group 4 / 3 = 1, whose counter goes from 2 to 3, and the unlock notice
		// shows string 89.
		assertEquals(3, Game.unlockCounters[2][1]);
		assertEquals(t.getString(89), Game.unlockText);
		assertEquals(18, ((GameScreen) Game.scene).screenState);
		// The round end opens results screen 18 at row 2.
		assertEquals(2, Game.scene.firstRow);

		Game.clearSlot(2);
		Game.unlockCounters[2][1] = 3;
		p = puzzle(5);
		p.level = 1; // below 2: no unlock
		p.bestStreak = 4;
		p.answerCount = 1;
		p.elapsed = 90000;
		p.nextRound();
		// With group 1 already at 3 puzzles, level 1 unlocks nothing and earns none of puzzle 5's
		// awards.
		assertEquals(0, Game.unlockCounters[2][5]);
		assertFalse(Game.awards[2][20] || Game.awards[2][21] || Game.awards[2][22]);
		p = puzzle(5);
		p.level = 2;
		p.elapsed = 90000;
		p.nextRound();
		assertEquals("a full group unlocks the next bonus game", 1, Game.unlockCounters[2][5]);
		assertTrue(Game.showBonusUnlock);
		assertEquals(t.getString(99), Game.unlockText);
		assertEquals(3, Game.unlockCounters[2][1]);
		Game.clearSlot(2);
		// The notice flags are cleared so that later tests do not start with a notice pending.
		Game.showUnlock = Game.showBonusUnlock = Game.achievementsChanged = false;
	}

	@Test
	public void testPicksOneUnlockedPuzzleOfEachGroupInTurn() {
		Game.slot = 2;
		Game.clearSlot(2);
		// Unlocked puzzles in each group: 2, 1, 3, 1 and 2; the choice is random, so 12 runs try
		// many draws.
		short[] open = { 2, 1, 3, 1, 2 };
		for (int run = 0; run < 12; run++) {
			System.arraycopy(open, 0, Game.unlockCounters[2], 0, 5);
			PuzzleScreen p = new PuzzleScreen((short) 15);
			p.init();
			p.running = false;
			// With running cleared, update starts the first puzzle of the test, which must be from
			// group 0.
			p.update();
			for (int g = 0; g < 5; g++) {
				assertEquals("group", g, p.mode / 3);
				// A puzzle is unlocked when its index within the group, mode % 3, is below the
				// group's counter.
				assertTrue("puzzle " + p.mode + " is unlocked", p.mode % 3 < open[g]);
				p.elapsed = 90000;
				p.nextRound();
			}
			// After the fifth group's round the test shows history screen 18 + 3 = 21.
			assertEquals(21, ((GameScreen) Game.scene).screenState);
		}
		Game.clearSlot(2);
	}

	@Test
	public void keyStatePressHoldReleaseAndReset() {
		t.resetKeys();
		t.advanceKeys();
		t.keyPressed(-5);
		// Fire (-5) maps to slot 8; a second press before the release is not counted twice.
		t.keyPressed(-5); // a repeat before the release adds nothing
		t.advanceKeys();
		assertTrue(t.isPressed((byte) 8) && t.isHeld((byte) 8));
		assertFalse(t.isPressed((byte) 27));
		t.advanceKeys();
		assertFalse("pressed only in the first frame", t.isPressed((byte) 8));
		assertTrue("still down", t.isHeld((byte) 8));
		t.keyReleased(-5);
		t.advanceKeys();
		assertTrue(t.isJustReleased((byte) 8));
		assertFalse(t.isHeld((byte) 8));
		t.advanceKeys();
		assertFalse(t.isJustReleased((byte) 8));

		// Each key code is paired with the slot that isPressed reads for it; each is pressed and
		// released inside one frame, and it must still show as pressed in the next frame.
		int[] codes = { -1, -3, 35, -8, -4, -2, 42, 48, 57, -6, -7 };
		int[] slots = { 1, 2, 3, 4, 5, 6, 10, 16, 25, 27, 29 };
		for (int i = 0; i < codes.length; i++) {
			t.keyPressed(codes[i]);
			t.keyReleased(codes[i]);
			t.advanceKeys();
			assertTrue("key " + codes[i], t.isPressed((byte) slots[i]));
			t.advanceKeys();
		}
		t.keyPressed(50);
		// resetKeys drops key 2 (slot 18) even while it is held down; the release at the end
		// leaves the canvas with no key held.
		t.resetKeys();
		t.advanceKeys();
		assertFalse(t.isPressed((byte) 18) || t.isHeld((byte) 18));
		t.keyReleased(50);
	}

	static String lines(TextWrapper w) {
		// lineRanges holds a start and a length for each line, printed as "start+length".
		short[] r = (short[]) field(w, "lineRanges");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < r.length; i += 2)
			b.append(r[i]).append('+').append(r[i + 1]).append(' ');
		return b.toString().trim();
	}

	@Test(timeout = 20000)
	public void wrapBreaksAtSpacesHyphensAndNewlines() {
		TextWrapper w = new TextWrapper(t);
		int wide = t.measureString("aaa bbb");
		assertEquals(1, w.wrapText("aaa bbb", wide));
		assertEquals(2, w.wrapText("aaa bbb", wide - 1));
		// The space at the break is dropped: "aaa" from 0 and "bbb" from 4.
		assertEquals("0+3 4+3", lines(w));
		w.wrapText("aa-bbb", t.measureString("aa-bb"));
		// A hyphen stays at the end of the first line, so the second line begins at 3.
		assertEquals("0+3 3+3", lines(w));
		w.wrapText(" ab\r\ncd\n\nef", wide);
		// Trace: the leading space is skipped (1+2), "\r\n" ends the line (5+2), the blank line
		// between the two newlines is 8+0, and "ef" starts at 9.
		assertEquals("1+2 5+2 8+0 9+2", lines(w));
		w.wrapText("abcdef", t.measureString("abcd"));
		assertEquals("a word wider than the line is cut", "0+4 4+2", lines(w));
		w.wrapText("ab", 1);
		assertEquals("a letter wider than the line has a line of its own", "0+1 1+1", lines(w));
	}

	@Test
	public void paintingWithoutTheOptionalSprites() {
		Image screen = Image.createImage(Game.screenWidth, Game.screenHeight);
		Graphics g = screen.getGraphics();
		Menu m = new Menu();
		for (int active = 0; active <= 2; active += 2) {
			m.paintItems(g, new String[] { "a", "b", "c" }, new boolean[3], active);
			// The centre of the third row is noted while it still holds a real item.
			int centre = m.itemRect[1] + m.itemRect[3] / 2;
			m.paintItems(g, new String[] { "a", "b", null }, new boolean[3], active);
			// Checked with the active row both on and off the null row.
			assertEquals("a null item sits at its row centre", centre, m.itemRect[1]);
		}

		// a right answer on show; verdictSprites stays null, as init (which loads them) is not run
		PuzzleScreen p = puzzle(7, 0, 20, 1, 0, 1);
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		p.drawResult(g);
		int h = t.getLineHeight();
		int[] bottom = new int[Game.screenWidth * h];
		screen.getRGB(bottom, 0, Game.screenWidth, 0, Game.screenHeight - h, Game.screenWidth, h);
		int lit = 0;
		for (int i = 0; i < bottom.length; i++)
			if ((bottom[i] & 0xFFFFFF) != 0)
				lit++;
		assertTrue("the verdict is written out", lit > 0);

		p = new PuzzleScreen((short) 18);
		p.setState((short) 18);
		// Painting state 18 with a missing image set must not throw.
		p.imageSets[1] = null;
		Scene.stateFlag = 1;
		p.paint(g);
	}

	@Test
	public void packsAndStringTables() throws Exception {
		// Pack 60 has no file, entry 0 of pack 1 has size 0, and entry 9 of pack 20 lies past the
		// entry count, so each gives null.
		assertNull(ResourceLoader.openStream(60 << 10));
		assertNull("absent entry", ResourceLoader.loadData(1 << 10));
		assertNull("past the last entry", ResourceLoader.loadData(20 << 10 | 9));
		byte[] midi = ResourceLoader.loadData(20 << 10 | 1);
		// Loading entry 1 fills resourceTypes for pack 20; the entry is a MIDI file, which begins
		// with "MThd".
		assertEquals(4, ResourceLoader.resourceTypes[1]);
		assertEquals("MThd", new String(midi, 0, 4));
		Sprite[] pips = ResourceLoader.loadSprites(1 << 10 | 4);
		assertEquals(2, pips.length);
		for (int id = 33792; id <= 33797; id++) {
			// loadStrings(-1) first, so that each table is loaded again rather than kept from
			// before.
			t.loadStrings(-1);
			t.loadStrings(id);
			assertEquals("Enable sound?", t.getString(2));
			assertEquals("", t.getString(0));
			assertEquals("Play", t.getString(67));
		}
	}

	@Test
	public void recordStoreRoundTrip() throws Exception {
		byte[] big = new byte[1000000];
		// Bytes are set deep inside and at the very end, so the read-back compares content spread
		// over both records.
		big[786431] = 7;
		big[999999] = 9;
		assertTrue(t.writeStore(5, big));
		RecordStore rs = RecordStore.openRecordStore("5", false);
		// A write this large is split over two records of store "5".
		assertEquals(2, rs.getNumRecords());
		rs.closeRecordStore();
		assertArrayEquals(big, t.readStore(5));
		t.writeStore(5, new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, t.readStore(5));
		assertNull(t.readStore(6));
		// Writing null removes the store, and reading it back gives null; an empty array reads
		// back as length 0.
		assertTrue(t.writeStore(5, null));
		assertNull(t.readStore(5));
		t.writeStore(5, new byte[0]);
		assertEquals(0, t.readStore(5).length);
		t.writeStore(5, null);

		t.writeStore(1, null);
		Game.loadProgress();
		// With no profile store, every slot loads empty: counters at 1 and the help-once flag set.
		assertEquals(1, Game.unlockCounters[1][0]);
		assertTrue(Game.unlocks[1][20]);
		// A value is written into the last element of each array, so a misplaced field in the
		// saved order would show.
		Game.slotNames[1] = "ANNA\0\0".getBytes();
		Game.unlockCounters[1][5] = 2;
		Game.puzzleLevels[1][14] = 3;
		Game.awards[1][59] = true;
		Game.scores[1][24] = 199;
		Game.bonusScores[1][3] = 42;
		Game.unlocks[1][20] = false;
		Game.saveProgress();
		Game.clearSlot(1);
		Game.loadProgress();
		assertEquals("ANNA", new String(Game.slotNames[1], 0, 4));
		assertEquals(2, Game.unlockCounters[1][5]);
		assertEquals(3, Game.puzzleLevels[1][14]);
		assertTrue(Game.awards[1][59]);
		assertEquals(199, Game.scores[1][24]);
		assertEquals(42, Game.bonusScores[1][3]);
		assertFalse(Game.unlocks[1][20]);
		// Slot 2 stays empty, so loading fills only what was saved.
		assertEquals(0, Game.slotNames[2][0]);
		t.writeStore(1, null);
	}

	@Test
	public void soundPrioritiesAndTheEnabledFlag() {
		SoundPlayer old = t.soundPlayer;
		SoundPlayer s = new SoundPlayer(t, 3);
		try {
			for (int i = 0; i < 3; i++)
				s.load(i, 20 << 10 | i, 1, i == 0 ? 0 : 1);
			s.setEnabled(false);
			s.setEnabled(true);
			assertTrue(s.isEnabled());
			// Turning sound on stores 1 in record store 0.
			assertArrayEquals(new byte[] { 1 }, t.readStore(0));
			s.schedule(0, 0);
			assertEquals(0, pending(s));
			s.schedule(0, 1);
			assertEquals("higher priority replaces", 1, pending(s));
			s.schedule(0, 0);
			assertEquals("lower priority is dropped", 1, pending(s));
			s.schedule(0, 2);
			assertEquals("equal priority replaces", 2, pending(s));
			s.setEnabled(false);
			// Turning sound off clears the queued slot and stores 0.
			assertEquals(-1, pending(s));
			assertArrayEquals(new byte[] { 0 }, t.readStore(0));
			s.schedule(0, 1);
			assertEquals("silent when off", -1, pending(s));
			// With the setting deferred, the player reports itself enabled, but the canvas's
			// soundOn is not changed.
			t.deferSoundSetting = true;
			s.setEnabled(false);
			s.setEnabled(true);
			assertTrue(s.isEnabled());
			assertFalse(t.soundOn);
			t.deferSoundSetting = false;
			s.setEnabled(true);
			s.shutdown();
			// shutdown leaves the player disabled.
			assertFalse(s.isEnabled());
		} finally {
			t.deferSoundSetting = false;
			// The canvas's player is restored so that later tests use the game's own player.
			t.soundPlayer = old;
		}
	}

	static void tap(int code) {
		t.keyPressed(code);
		t.keyReleased(code);
		t.advanceKeys();
		// One tap is one frame: press, release and advanceKeys, then resetInput reads it into the
		// letter entry.
		Game.resetInput();
	}

	@Test
	public void multiTapLettersAndClear() {
		byte[] name = new byte[6];
		Game.now = 10000;
		Game.startLetterEntry(name);
		tap(52); // G
		tap(52); // H
		// A different key commits the pending H and starts A; a second press of 2 turns it into B.
		tap(50); // other key: H kept, A
		tap(50); // B
		// More than 1000 ms with no tap commits B, so 7 starts a new letter P, still pending at
		// cursor 2.
		Game.now += 1100;
		tap(55); // the pause kept B: P
		assertEquals("HBP", new String(name, 0, 3));
		assertEquals(2, Game.getCursor());
		// The first clear only drops the pending letter; the second one steps back and deletes B.
		tap(-8); // drops the pending P
		assertEquals(0, name[2]);
		tap(-8); // deletes B
		assertEquals("H", new String(name, 0, 1));
		assertEquals(0, name[1]);
		assertEquals(1, Game.getCursor());
		for (int i = 0; i < 8; i++)
			tap(50 + i % 2 * 5); // A and P in turn, past the end of the buffer
		Game.commitLetter();
		assertEquals("HAPAPA", new String(name));
		assertEquals(6, Game.getCursor());
		Game.startLetterEntry(name);
		// startLetterEntry places the cursor after the last non-zero byte, here the end of a full
		// buffer.
		assertEquals("entry resumes after a stored name", 6, Game.getCursor());
	}
}
