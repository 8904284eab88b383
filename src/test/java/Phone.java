import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real GameMIDlet once per test JVM in MicroEmulator's headless mode (its record store
 * is in memory, so nothing is left on disk) and drives it by key codes, frame by frame.
 */
class Phone {

	/**
	 * These negative codes are the navigation and soft keys; digit keys send 48 to 57.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, CLEAR = -8;

	private static boolean started;
	/** The running MIDlet's frame thread. */
	static Thread frameThread;
	/** Frames from the start of the MIDlet to the language list. */
	static int introFrames;

	/**
	 * Ends the MIDlet the game's way and waits for its frame thread to end: TextTable's run state
	 * is static, so a new canvas started earlier would keep the old loop running.
	 */
	static void stop() throws Exception {
		// Game.exit is called only while the game's MIDlet is still current.
		if (MIDletBridge.getCurrentMIDlet() == Game.midlet)
			Game.exit();
		until("the MIDlet ends", new Cond() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != Game.midlet; } });
		frameThread.join(10000);
		assertFalse("frame thread ended", frameThread.isAlive());
	}

	/** Starts the MIDlet (the first time) or stops and starts it again; waits for the language list. */
	static synchronized void restart() throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (!started) {
			started = true;
			// The emulator is started once per JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--quiet", "--propertiesjad", "game.jad", "GameMIDlet" });
		} else {
			stop();
			// startApp rebuilds everything only when Game.canvas is null.
			Game.canvas = null;
			Game.scene = null;
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// The frame thread is read from TextTable's static field.
		frameThread = TextTable.thread;
		int t = Game.tick;
		until("the language list", new Cond() { public boolean ok() { return screen() == 0; } });
		introFrames = Game.tick - t;
		// Two frames let the list settle before the first key.
		frames(2);
	}

	/** Empties the record store and restarts: every profile empty, sound setting unset. */
	static void fresh() throws Exception {
		if (started) {
			stop();
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++)
				RecordStore.deleteRecordStore(stores[i]);
		}
		restart();
	}

	/** From the language list: English, sound prompt answered yes, main menu. */
	static void toMainMenu() throws Exception {
		key(FIRE);
		key(LSK);
		expect(2);
	}

	/** Fresh game at the main menu. */
	static void mainMenu() throws Exception {
		fresh();
		toMainMenu();
	}

	interface Cond {
		boolean ok();
	}

	static void until(String what, Cond c) throws Exception {
		// A condition not met within 30 s fails the test, after dumping every thread.
		long end = System.currentTimeMillis() + 30000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
					System.err.println("DUMP " + e.getKey() + " " + java.util.Arrays.asList(e.getValue()).subList(0, Math.min(8, e.getValue().length)));
				throw new AssertionError("timed out waiting for " + what + " (scene " + Game.scene + ", screen " + screen() + ")");
			}
			Thread.sleep(2);
		}
	}

	/** Waits until n more frames have run. */
	static void frames(int n) throws Exception {
		final int t = Game.tick + n;
		until(n + " frames", new Cond() { public boolean ok() { return Game.tick >= t; } });
	}

	/** Presses a key just after a frame began, holds it for two frames and releases it. */
	static void key(int code) throws Exception {
		frames(1);
		// The 3 ms wait lands the press inside the frame that just began.
		Thread.sleep(3);
		Game.canvas.keyPressed(code);
		// The key is held for two frames so at least one frame sees it down, then two frames
		// follow so the release is taken before the next key.
		frames(2);
		Game.canvas.keyReleased(code);
		frames(2);
	}

	/** Holds a key down for n frames. */
	static void hold(int code, int n) throws Exception {
		frames(1);
		Thread.sleep(3);
		Game.canvas.keyPressed(code);
		frames(n);
		Game.canvas.keyReleased(code);
		frames(2);
	}

	static void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++)
			key(codes[i]);
	}

	/** The current menu screen, or -1 outside GameScreen. */
	static int screen() {
		Scene s = Game.scene;
		return s instanceof GameScreen ? ((GameScreen) s).screenState : -1;
	}

	static GameScreen gs() {
		return (GameScreen) Game.scene;
	}

	static void expect(int screen) {
		if (screen() != screen)
			throw new AssertionError("expected screen " + screen + " but was " + screen() + " (" + Game.scene + ")");
	}

	/** Selects item i of the current list (from the top) with the left soft key. */
	static void pick(int i) throws Exception {
		// Each key step moves the selection by one item.
		while (gs().selectedIndex > i)
			key(UP);
		while (gs().selectedIndex < i)
			key(DOWN);
		key(LSK);
	}
}
