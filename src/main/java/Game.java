import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shared state of every scene: the canvas, the current scene, the clock, the three player
 * profiles and their record store, keypad letter entry, and the loaded sprites.
 */
public class Game {

	static TextTable canvas;
	static MIDlet midlet;
	static Scene scene;
	static SoundControl sound;

	static final int screenWidth = 176, screenHeight = 208, titleWidth = 140;
	/** The play rectangle inside the menu background. */
	static short areaX, areaY, areaWidth, areaHeight;

	/** Milliseconds at the start of the frame, and the frame count. */
	static long now;
	static int tick;

	static Sprite[] normalFont, selectedFont, dialogFont, iconSprites, barSprites, numberSprites,
			pipSprites;
	static Sprite headerImage, arrowSprite;

	static int languageId;
	static boolean wrongScreenSize, showUnlock, showBonusUnlock, achievementsChanged;
	static String unlockText, unlockTitle, bonusUnlockTitle, awardTitle;

	/** Profiles: the current slot, and per slot its name (0 = empty) and progress. */
	static int slot;
	static byte[][] slotNames = new byte[3][6];
	/** Unlock counters of the 5 groups, then the bonus counter. */
	static short[][] unlockCounters = new short[3][6];
	/** Level reached per puzzle 0..14. */
	static short[][] puzzleLevels = new short[3][15];
	/** 4 award flags per puzzle. */
	static boolean[][] awards = new boolean[3][60];
	/** 5 test results per group. */
	static short[][] scores = new short[3][25];
	/** Results of the 4 bonus games. */
	static short[][] bonusScores = new short[3][4];
	/** Flag 20: show the help once on a new profile. */
	static boolean[][] unlocks = new boolean[3][21];

	private static final Random random = new Random();
	private static final int PROFILE_STORE = 1;

	/** 0 to n - 1; 0 when n is 0. */
	static int randomInt(int n) {
		// nextInt() >>> 1 is 0 to 2^31 - 1. Multiplying by n in a long and shifting right by 31
		// scales it to 0 to n - 1 without a modulo. Example: n = 10 and r = 2^30 give (2^30 * 10)
		// >>> 31 = 5.
		return (int) (((random.nextInt() >>> 1) * (long) n) >>> 31);
	}

	/** a to b - 1. */
	static int randomBetween(int a, int b) {
		// When b equals a this returns a, because randomInt(0) is 0.
		return a + randomInt(b - a);
	}

	static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}

	/** text with every c replaced by with. */
	static String replaceChar(String text, char c, String with) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c)
				buffer.append(with);
			else
				buffer.append(text.charAt(i));
		}
		return buffer.toString();
	}

	/** Makes s the current scene; leaving a puzzle stores the progress it made. */
	static void show(Scene s) {
		// This test is on the scene being left, so it has to run before scene is replaced.
		if (scene instanceof PuzzleScreen)
			saveProgress();
		if (scene != null)
			scene.release();
		scene = s;
		s.reset();
	}

	static void exit() {
		canvas.setVisibility(3);
	}

	static void clearSlot(int s) {
		for (int i = 0; i < 6; i++) {
			slotNames[s][i] = 0;
			// Each group starts with a counter of 1, which opens its first puzzle. The bonus
			// counter starts at 0.
			unlockCounters[s][i] = (short) (i < 5 ? 1 : 0);
		}
		for (int i = 0; i < 60; i++) {
			awards[s][i] = false;
			if (i < 15)
				puzzleLevels[s][i] = 0;
			if (i < 25)
				scores[s][i] = 0;
			if (i < 4)
				bonusScores[s][i] = 0;
		}
		// A cleared profile shows the help once.
		unlocks[s][20] = true;
	}

	static void saveProgress() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int s = 0; s < 3; s++) {
				// Layout per slot: 6 name bytes, then 50 shorts (6 + 15 + 25 + 4), then 60 award
				// flags and the help flag. That is 167 bytes per slot and 501 for all three.
				// loadProgress reads the same order, so the two must change together.
				out.write(slotNames[s]);
				short[][] rows = { unlockCounters[s], puzzleLevels[s], scores[s], bonusScores[s] };
				for (int r = 0; r < rows.length; r++)
					for (int i = 0; i < rows[r].length; i++)
						out.writeShort(rows[r][i]);
				for (int i = 0; i < 60; i++)
					out.writeBoolean(awards[s][i]);
				out.writeBoolean(unlocks[s][20]);
			}
		} catch (Exception e) {
		}
		canvas.writeStore(PROFILE_STORE, bytes.toByteArray());
	}

	/** Reads the profiles back; with no record store every slot starts empty. */
	static void loadProgress() {
		byte[] data = canvas.readStore(PROFILE_STORE);
		for (int s = 0; s < 3; s++)
			clearSlot(s);
		// Every slot was cleared first, so a missing store leaves all three empty with the help
		// flag set.
		if (data == null)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// A record shorter than this layout stops reading at the field that fails. Fields already
		// read keep their values; the rest keep their cleared values.
		try {
			for (int s = 0; s < 3; s++) {
				in.readFully(slotNames[s]);
				short[][] rows = { unlockCounters[s], puzzleLevels[s], scores[s], bonusScores[s] };
				for (int r = 0; r < rows.length; r++)
					for (int i = 0; i < rows[r].length; i++)
						rows[r][i] = in.readShort();
				for (int i = 0; i < 60; i++)
					awards[s][i] = in.readBoolean();
				unlocks[s][20] = in.readBoolean();
			}
		} catch (Exception e) {
		}
	}

	/** Keypad letter entry into a byte buffer: multi-tap 2 = ABC .. 9 = WXYZ, clear deletes. */
	private static final String[] keypad = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	private static byte[] letters;
	private static int cursor, lastDigit = -1, taps;
	private static long lastTap;

	static void startLetterEntry(byte[] buffer) {
		letters = buffer;
		lastDigit = -1;
		cursor = 0;
		// The cursor starts at the first 0 byte, after any stored name, or at buffer.length when
		// the buffer is full.
		while (cursor < buffer.length && buffer[cursor] != 0)
			cursor++;
	}

	/** Takes this frame's keypad presses into the entry, then drops the frame's keys. */
	static void resetInput() {
		if (letters != null) {
			// After a pause of more than 1000 ms, the pending letter is kept and the next tap
			// starts a new one.
			if (lastDigit >= 0 && now - lastTap > 1000)
				commitLetter();
			if (canvas.isPressed((byte) 4)) {
				// With a letter pending, clear drops it in place. With none pending, clear steps
				// back and deletes the previous letter.
				if (lastDigit < 0 && cursor > 0)
					cursor--;
				if (cursor < letters.length)
					letters[cursor] = 0;
				lastDigit = -1;
			}
			// Digit key k is key slot 16 + k, so digits 2 to 9 are slots 18 to 25.
			for (int k = 2; k <= 9; k++) {
				if (canvas.isPressed((byte) (16 + k))) {
					// A different digit keeps the pending letter and starts at the new key's first
					// letter. The same digit steps to the next letter on that key.
					if (k != lastDigit) {
						commitLetter();
						taps = 0;
					} else {
						taps++;
					}
					// At the end of the buffer no letter is placed.
					if (cursor >= letters.length)
						break;
					lastDigit = k;
					lastTap = now;
					// taps wraps around the key's letters. Example: 7 tapped five times gives taps
					// = 4, and 4 % 4 selects P again.
					letters[cursor] = (byte) keypad[k - 2].charAt(taps % keypad[k - 2].length());
				}
			}
		}
		canvas.resetKeys();
	}

	/** Commits the pending letter. */
	static void commitLetter() {
		// The cursor moves only past a pending letter.
		if (lastDigit >= 0)
			cursor++;
		lastDigit = -1;
	}

	static int getCursor() {
		return cursor;
	}

	/**
	 * Drawn last by every scene: a pending unlock or award notice, with its title (texts 310-312),
	 * for about three seconds each.
	 */
	private static int noticeEnd;

	void paintOverlay(Graphics g) {
		// Notices are shown in the order unlock, bonus unlock, award, one at a time.
		String title = showUnlock ? unlockTitle : showBonusUnlock ? bonusUnlockTitle : achievementsChanged ? awardTitle : null;
		if (title == null)
			return;
		// A noticeEnd of 0 means the shown notice has no deadline yet; its first paint sets one 90
		// ticks away.
		if (noticeEnd == 0)
			noticeEnd = tick + 90;
		// Only the shown notice is cleared. noticeEnd is reset so the next pending notice gets its
		// own 90 ticks.
		if (tick > noticeEnd) {
			if (showUnlock)
				showUnlock = false;
			else if (showBonusUnlock)
				showBonusUnlock = false;
			else
				achievementsChanged = false;
			noticeEnd = 0;
			Scene.stateFlag = 1;
			return;
		}
		int h = canvas.getLineHeight();
		g.setColor(0);
		g.fillRect(8, screenHeight - 30 - 2 * h, screenWidth - 16, 2 * h + 4);
		g.setColor(0xffffff);
		// drawRect covers width + 1 by height + 1 pixels, so the outline is one smaller than the
		// fill. Example: the fill is 160 wide and the outline is 159 + 1.
		g.drawRect(8, screenHeight - 30 - 2 * h, screenWidth - 17, 2 * h + 3);
		canvas.setFont(normalFont);
		canvas.drawString(g, title, screenWidth / 2, screenHeight - 28 - 2 * h, 1);
		// The award notice shows only its title; unlock notices add unlockText as a second line.
		if (title != awardTitle)
			canvas.drawString(g, unlockText, screenWidth / 2, screenHeight - 28 - h, 1);
	}
}
