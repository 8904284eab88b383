import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas and the sound player, reads the profiles and starts the splash.
 */
public class GameMIDlet extends MIDlet {

	protected void startApp() {
		// startApp also runs when the MIDlet resumes. An existing canvas means the game has
		// already started, so nothing is rebuilt; Phone.restart clears Game.canvas to start again.
		if (Game.canvas != null)
			return;
		Game.midlet = this;
		Game.canvas = new GameCanvas(this);
		SoundPlayer player = new SoundPlayer(Game.canvas, 3);
		for (int i = 0; i < 3; i++)
			player.load(i, 20 << 10 | i, 1, i == 0 ? 0 : 1);
		Game.sound = player;
		Game.loadProgress();
		Game.show(new IntroScene());
		Display.getDisplay(this).setCurrent(Game.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

/**
 * The canvas: each frame advances the keys and the clock, ticks the current scene and paints it.
 */
class GameCanvas extends TextTable {

	GameCanvas(MIDlet midlet) {
		super(midlet);
	}

	public void update() {
		// Keys advance before the scene ticks, so the tick sees this frame's presses.
		advanceKeys();
		Game.now = System.currentTimeMillis();
		Game.tick++;
		Game.scene.tick();
	}

	public void render(Graphics g) {
		Game.scene.paint(g);
	}
}
