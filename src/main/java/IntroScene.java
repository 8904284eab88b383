/*
 * Runs a timed splash sequence. init loads fonts and sprite sets into shared Game fields, plus a
 * first logo. update counts frames, swaps the logo at counts 60 and 120, and at 180 shows a new
 * GameScreen. paint fills the background and centres the current logo.
 */
import javax.microedition.lcdui.Graphics;

/*
 * Splash scene: shows a sequence of logos, then switches
 * to the game screen.
 * */
public class IntroScene extends Scene {

	int count;
	
	private Sprite logo;
	
	int bgColor = 0x000000;
	
	public String tag;

	IntroScene() {
		visible = true;
	}

	public void paint(Graphics g) {
		g.setColor(bgColor);
		Game.canvas.setFontIndex(2);
		Game.canvas.setFont(Game.normalFont);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		if (logo != null) {
			logo.drawFrame(g, Game.screenWidth / 2 - logo.width / 2, Game.screenHeight / 2
					- logo.height / 2, 0);
		}
	}

	public void init() {
		Game.normalFont = ResourceLoader.loadSprites(30720);
		Game.canvas.setFont(Game.normalFont);
		Game.selectedFont = ResourceLoader.loadSpritesWithImageData(30720,
				ResourceLoader.loadData(30722));
		Game.barSprites = ResourceLoader.loadSprites(1026);
		Game.dialogFont = ResourceLoader.loadSprites(1027);
		Game.iconSprites = ResourceLoader.loadSprites(1024);
		Game.numberSprites = ResourceLoader.loadSprites(1028);
		Game.pipSprites = ResourceLoader.loadSprites(1029);
		logo = ResourceLoader.loadSprites(32768)[0];
	}

	public void release() {
		logo = null;
	}

	protected void update() {
		// The counter only advances while the canvas matches Game's stored screen size, so the
		// sequence pauses on a wrong-sized screen.
		Game.wrongScreenSize = !(Game.screenWidth == Game.canvas.getScreenWidth() && Game.screenHeight == Game.canvas
				.getScreenHeight());
		if (!Game.wrongScreenSize) {
			if (count == 60) {
				logo = ResourceLoader.loadSprites(31744)[0];
			}
			if (count == 120) {
				// The third logo comes with a new background colour.
				bgColor = 0x0f338a;
				logo = ResourceLoader.loadSprites(2048)[0];
			}
			if (count == 180) {
				logo = null;
				Game.show(new GameScreen((byte) 0));
			}
			count++;
		}
	}
}
