/*
 * Drives the running game through Phone's key and frame helpers along each job a player does:
 * start-up, language and sound, exit, options, help and about, profiles, a training round, a test
 * across the five groups, a bonus game, statistics, restarts and sound. Each test begins with
 * fresh() or mainMenu(), so the record store is empty and every profile is empty. The numbers
 * passed to expect are GameScreen.screenState values. The helpers play, endRound and makeProfile
 * poll the live PuzzleScreen's fields instead of sleeping fixed times, so a round ends as soon as
 * the game lets it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;


import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test per job of the guide, through the MIDlet running headless in MicroEmulator. */
public class JobsTest extends Phone {

	@Test
	public void startShowsThreeLogosThenTheLanguageList() throws Exception {
		fresh();
		// The intro must take 180 frames, give or take 8, counted by restart from the MIDlet's
		// start to the language list.
		assertEquals(180, introFrames, 8);
		assertEquals(Arrays.asList("English", "Français", "Italiano", "Deutsch", "Español", "Português"),
				Arrays.asList(gs().items));
	}

	@Test
	public void languageLoadsItsTableThenSoundPromptThenMainMenu() throws Exception {
		fresh();
		pick(3);
		expect(1);
		assertEquals(33794, Game.languageId);
		assertEquals("Enable sound?", gs().labels[0]);
		assertFalse(Game.sound.isEnabled());
		// The left soft key answers yes on the sound prompt; the flag is read before and after, so
		// the answer itself turns sound on.
		key(LSK);
		expect(2);
		assertTrue(Game.sound.isEnabled());
		assertEquals(Arrays.asList("Play", "Options", "Help", "About"), Arrays.asList(gs().items));
	}

	@Test
	public void exitAsksThenEndsTheMIDlet() throws Exception {
		mainMenu();
		// Right soft key on the main menu opens screen 6, a second one goes back to the menu, and
		// a third reopens it so that it can be confirmed.
		key(RSK);
		expect(6);
		key(RSK);
		expect(2);
		key(RSK);
		frames(1);
		// The confirming press goes straight to the canvas with no release, because the MIDlet
		// ends before a release would be read.
		Game.canvas.keyPressed(LSK);
		until("the MIDlet ends", new Cond() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != Game.midlet; } });
		// Game.exit only sets the canvas visibility, so the test also waits for the frame loop to
		// end.
		frameThread.join(5000);
		assertFalse("frames stop after exit", frameThread.isAlive());
	}

	@Test
	public void optionsSoundIsKeptAcrossARestartAndDeleteEmptiesAProfile() throws Exception {
		mainMenu();
		// Taps 2 then 3 give "AD", so slot 0 holds a profile that the delete list can offer.
		makeProfile(0, 2, 3); // "AD"
		keys(RSK, RSK);
		pick(1);
		expect(3);
		assertEquals("Sound on", gs().items[0]);
		key(LSK);
		assertEquals("Sound off", gs().items[0]);
		assertFalse(Game.sound.isEnabled());
		// Record store 0 holds the sound setting as one byte: 0 after sound is switched off.
		assertArrayEquals(new byte[] { 0 }, Game.canvas.readStore(0));
		pick(1);
		expect(12);
		// In the delete list only the filled slot 0 can be picked; the empty slot 1 is disabled.
		assertFalse(gs().itemDisabled[0]);
		assertTrue(gs().itemDisabled[1]);
		key(LSK);
		expect(19);
		key(LSK);
		expect(12);
		assertTrue(gs().itemDisabled[0]);
		// Writing a letter into memory and loading again proves that the deletion was saved, not
		// only made in memory.
		Game.slotNames[0][0] = 'Z';
		Game.loadProgress();
		assertEquals(0, Game.slotNames[0][0]);

		restart();
		assertFalse("sound setting read back", Game.sound.isEnabled());
	}

	@Test
	public void helpHasSevenPagesThatScrollAndAboutShowsTheVersion() throws Exception {
		mainMenu();
		pick(2);
		expect(4);
		String first = gs().title;
		// Seven presses of right stop at page 6, so the pages do not wrap past the last one.
		keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(6, gs().firstRow);
		key(LEFT);
		assertEquals(5, gs().firstRow);
		while (gs().firstRow > 1)
			key(LEFT);
		assertFalse(first.equals(gs().title));
		assertTrue(gs().lineCount > Menu.visibleRows);
		// Holding down scrolls the long page; hold(DOWN, lineCount) is more than enough to reach
		// the end, where the lower arrow hides.
		hold(DOWN, 3);
		assertTrue(gs().scrollOffset > 0 && gs().arrowVisible[2]);
		hold(DOWN, gs().lineCount);
		assertEquals("scrolled to the last line", gs().lineCount - Menu.visibleRows, gs().scrollOffset);
		assertFalse(gs().arrowVisible[3]);
		hold(UP, gs().lineCount);
		assertEquals(0, gs().scrollOffset);
		key(RSK);
		expect(2);
		pick(3);
		expect(5);
		assertTrue(gs().title, gs().title.endsWith("Version 1.0.0"));
	}

	@Test
	public void profileNameByMultiTapAndTheCodesAndTheHelpOnce() throws Exception {
		mainMenu();
		pick(0);
		expect(10);
		assertEquals("Empty", gs().items[0]);
		key(LSK);
		expect(11);
		// Keys 48 to 57 are the digit keys: 3 3 gives E, 2 gives A, 9 gives W, and clear removes
		// the W still pending.
		keys(51, 51, 50, 57, CLEAR); // E A W, clear W
		// The 40-frame pauses let the pending letter commit before the next run of the same key
		// begins.
		frames(40);
		keys(55, 55, 55, 55);
		frames(40);
		keys(57, 57, 57, LSK); // S Y
		expect(20);
		assertEquals("EASY", new String(Game.slotNames[0], 0, 4));
		assertEquals(0, Game.slotNames[0][4]);
		for (int i = 0; i < 5; i++)
			assertEquals(3, Game.unlockCounters[0][i]);
		assertEquals(4, Game.unlockCounters[0][5]);
		assertEquals(0, Game.puzzleLevels[0][0]);
		key(LSK);
		expect(13);
		assertFalse(gs().itemDisabled[4]);
		key(RSK);
		expect(10);
		assertEquals("EASY", gs().items[0].trim());
		pick(0);
		expect(13);

		key(RSK);
		short[] easy = Game.scores[0].clone();
		// makeProfile reads each number's digits from the last one, so 44, 2, 777, 3 type H, A, R,
		// D.
		makeProfile(1, 44, 2, 777, 3); // HARD
		// The name HARD sets every puzzle to level 4; loading again shows that this was saved,
		// with the help-once flag already cleared.
		for (int i = 0; i < 15; i++)
			assertEquals(4, Game.puzzleLevels[1][i]);
		Game.loadProgress();
		assertEquals(4, Game.puzzleLevels[1][14]);
		assertFalse(Game.unlocks[1][20]);
		assertArrayEquals("a code fills only its own profile's scores", easy, Game.scores[0]);
		short[] hard = Game.scores[1].clone();
		key(RSK);
		makeProfile(2, 2, 3); // AD
		assertArrayEquals("a plain name empties only its own profile's scores", easy, Game.scores[0]);
		assertArrayEquals(hard, Game.scores[1]);
	}

	@Test
	public void trainingRoundScoresAnswersAndEndsAfter90Seconds() throws Exception {
		mainMenu();
		makeProfile(0, 2, 3);
		pick(2);
		expect(14);
		pick(0);
		expect(15);
		assertArrayEquals(new boolean[] { false, true, true }, gs().itemDisabled);
		key(LSK);
		PuzzleScreen p = play();
		assertEquals(0, p.mode);
		// Fires on each solution cell of the 5 x 5 board, moving the cursor until values[2] equals
		// the row i / 5 and values[3] equals the column i % 5.
		for (int i = 0; i < 25; i++)
			if (p.cells[i][0] == 1) {
				while (p.values[2] != i / 5)
					key(RIGHT);
				while (p.values[3] != i % 5)
					key(DOWN);
				key(FIRE);
			}
		until("the right answer", () -> p.streak == 1);
		assertEquals(1, p.values[0]);
		// The left soft key here gives a wrong answer: the streak drops to 0, but the best streak
		// keeps the 1.
		key(LSK);
		assertEquals(0, p.streak);
		assertEquals(1, p.bestStreak);
		assertEquals(2, p.answerCount);
		assertEquals(1, p.correctCount);

		key(RSK);
		assertTrue("pause menu", p.running && p.phase == 0);
		key(LSK);
		assertFalse(p.running);
		// Moving offsetTime back 91 seconds makes the 90-second round look over at the next frame.
		p.offsetTime -= 91000;
		key(LSK);
		expect(18);
		assertEquals(1, gs().firstRow);
		assertFalse("not every answer was right", Game.awards[0][2]);
		// Setting a level in memory and loading again shows that the level was stored when the
		// round ended.
		Game.puzzleLevels[0][0] = 9;
		Game.loadProgress();
		assertEquals("level saved", 0, Game.puzzleLevels[0][0]);
		key(LSK);
		expect(13);
	}

	@Test
	public void testPlaysOnePuzzleOfEachGroupThenShowsTheMGIHistory() throws Exception {
		mainMenu();
		makeProfile(0, 2, 3);
		for (int i = 0; i < 25; i++)
			Game.scores[0][i] = (short) (i + 1);
		pick(1);
		PuzzleScreen p = (PuzzleScreen) Game.scene;
		assertEquals(15, p.mode);
		key(LSK);
		for (int g = 0; g < 5; g++) {
			play();
			assertEquals("group " + g, g, p.mode / 3);
			endRound(p);
		}
		expect(21);
		for (int g = 0; g < 5; g++) {
			// Each group's five results shift down one: index g*5 now holds the value that was at
			// g*5+1, and the new result is written to g*5+4.
			assertEquals("history shifted", g * 5 + 2, Game.scores[0][g * 5]);
			assertEquals(p.history[g], Game.scores[0][g * 5 + 4]);
		}
	}

	@Test
	public void bonusMarathonStoresItsResult() throws Exception {
		mainMenu();
		// 33, 2, 7777, 999 type E, A, S, Y, the name that opens the bonus games.
		makeProfile(0, 33, 2, 7777, 999);
		pick(4);
		expect(16);
		assertFalse(gs().itemDisabled[3]);
		key(LSK);
		PuzzleScreen p = (PuzzleScreen) Game.scene;
		assertEquals(16, p.mode);
		// Writing -1 first shows that the marathon result written afterwards comes from this game.
		Game.bonusScores[0][0] = -1;
		key(LSK);
		until("the countdown", () -> p.running && p.phase == 4);
		until("the round", () -> !p.running);
		assertTrue(p.mode < 15);
		endRound(p);
		expect(18);
		assertEquals(p.correctCount, Game.bonusScores[0][0]);
		Game.loadProgress();
		assertEquals(p.correctCount, Game.bonusScores[0][0]);
	}

	@Test
	public void statisticsShowTheMGIAndAPagePerGroup() throws Exception {
		mainMenu();
		makeProfile(0, 33, 2, 7777, 999);
		pick(3);
		expect(17);
		int mgi = 0;
		for (int g = 0; g < 5; g++)
			mgi += Game.scores[0][g * 5 + 4];
		assertTrue(gs().title, gs().title.startsWith("MGI: " + mgi / 5 + "\nMarathon: "));
		keys(RIGHT, RIGHT);
		assertEquals(2, gs().firstRow);
		assertEquals("Arithmetic", gs().labels[0]);
		assertTrue(gs().title.contains("Roman sums"));
		key(RSK);
		expect(13);
	}

	@Test
	public void profilesAndProgressSurviveARestart() throws Exception {
		mainMenu();
		makeProfile(2, 33, 2, 7777, 999);
		restart();
		assertEquals("EASY", new String(Game.slotNames[2], 0, 4));
		assertEquals(4, Game.unlockCounters[2][5]);
		toMainMenu();
		pick(0);
		assertEquals("Empty", gs().items[0]);
		pick(2);
		expect(13);
	}

	@Test
	public void soundOffSilencesTheAnswersAndOnQueuesThem() throws Exception {
		fresh();
		// Fire picks English and the right soft key says no to sound, so sound starts off.
		keys(FIRE, RSK);
		expect(2);
		assertFalse(Game.sound.isEnabled());
		makeProfile(0, 2, 3);
		keys(DOWN, LSK, LSK, LSK);
		PuzzleScreen p = play();
		final SoundControl player = Game.sound;
		final StringBuffer heard = new StringBuffer();
		// Wraps the player so that each schedule call records its slot and then the slot left
		// queued, and the real player is put back in finally.
		Game.sound = new SoundControl() {
			public void schedule(int reserved, int slot) {
				player.schedule(reserved, slot);
				heard.append(slot).append(RulesTest.pending(player)).append(' ');
			}
			public boolean isEnabled() { return player.isEnabled(); }
			public void setEnabled(boolean on) { player.setEnabled(on); }
		};
		try {
			key(LSK);
			keys(RSK, DOWN, LSK);
			assertTrue(Game.sound.isEnabled());
			assertArrayEquals(new byte[] { 1 }, Game.canvas.readStore(0));
			keys(UP, LSK, LSK);
		} finally {
			Game.sound = player;
		}
		// The first answer is heard with sound off, so nothing is queued (-1); after sound is
		// turned on, slot 2 stays queued.
		assertEquals("2-1 22 ", heard.toString());
	}

	static PuzzleScreen play() throws Exception {
		// A round begins in phase 3, its instructions; the left soft key starts play, and play
		// returns once the round stops running.
		until("a puzzle's instructions", () -> Game.scene instanceof PuzzleScreen && ((PuzzleScreen) Game.scene).running
				&& ((PuzzleScreen) Game.scene).phase == 3);
		final PuzzleScreen p = (PuzzleScreen) Game.scene;
		key(LSK);
		until("the round", () -> !p.running);
		return p;
	}

	/** Moves the round's clock past 90 s and answers until the round ends. */
	static void endRound(final PuzzleScreen p) throws Exception {
		frames(2); // onStop adds the pause to offsetTime just after it clears running
		p.offsetTime -= 91000;
		// Presses left soft key, fire, 5 and right in turn, 22 frames apart, for at most 60
		// presses; this answers the question on screen until the scene changes or a new round
		// starts.
		for (int i = 0; i < 60 && Game.scene == p && !p.running; i++) {
			key(new int[] { LSK, FIRE, 53, RIGHT }[i % 4]);
			frames(22);
		}
	}

	/** Types a name into empty slot s from the profile list or main menu: each number is a run of taps. */
	static void makeProfile(int s, int... taps) throws Exception {
		if (screen() == 2)
			pick(0);
		expect(10);
		pick(s);
		expect(11);
		for (int i = 0; i < taps.length; i++) {
			// t % 10 then t /= 10 taps the digits of each number from last to first; a number made
			// of one repeated digit is a run of taps on that key.
			for (int t = taps[i]; t > 0; t /= 10)
				key(48 + t % 10);
		}
		key(LSK);
		// Screen 20 is the help that a new profile shows once; it is closed so that each call ends
		// at screen 13.
		if (screen() == 20)
			key(LSK);
		expect(13);
	}
}
