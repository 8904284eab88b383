/*
 * Defines a scene lifecycle. start and stop call onStart or onStop only when running actually
 * changes, and both set the shared stateFlag to 1. reset runs onRestart, then init, then requests
 * a repaint, and tick forwards each frame to update.
 */
import javax.microedition.lcdui.Graphics;

/*
 * Base class for scenes, with hooks for start, stop, reset,
 * update and paint.
 * */
public abstract class Scene extends Menu {
	
	protected boolean visible = true;
	
	protected boolean running = false;
	
	protected int pendingId = -1;
	
	public static int stateFlag = 0;
	
	protected boolean dirty = false;

	public int lastKey = -1;
	
	public byte lastCode = -1;
	
	public String tag;
	
	public final void tick() {
		update();
	}
	
	protected abstract void update();
	
	public abstract void paint(javax.microedition.lcdui.Graphics g);
	
	public final void start() {
		if (!running) onStart();
	}
	
	protected void onStart() {
		// Input is cleared before the scene is marked running.
		Game.resetInput();
		stateFlag = 1;
		running = true;
	}
	
	public final void stop() {
		if (running) onStop();
	}
	
	protected void onStop() {
		stateFlag = 1;
		running = false;
	}
	
	public final void reset() {
		onRestart();
		init();
		flushScreen();
	}
	
	protected abstract void init();
	
	protected void onRestart() {
	}
	
	public abstract void release();
	
	protected void flushScreen() {
		Game.canvas.requestRepaint();
	}
	
	public void flushGraphics() {
		
	}
	
}
