import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the cross-promotion service behind screens 7-9 (an ad service, not rebuilt). It
 * offers no promotion: cartA is 0, so the menus never open those screens.
 */
public class Animator {

	static int cartA = 0, cartB = 0, cartCount = 0, linkCount = 0;
	static boolean hasSave = false;
	static String saveName = null, saveText = "", extraText = "", textA = "", textB = "";
	static String[] urls = { "" };

	int linkIndex, subIndex;

	Animator(GameScreen screen) {
	}

	void reset() {
	}

	void prepare() {
	}

	void loadSave() {
	}

	void update() {
	}

	void draw(Graphics g) {
	}
}
