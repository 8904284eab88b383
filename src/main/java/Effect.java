import javax.microedition.lcdui.Graphics;

/**
 * The light flash shown on a right answer in puzzle mode 1: its sprite centred on (x, y), or a
 * ring that grows to size pixels, until the puzzle switches it off.
 */
public class Effect {

	boolean active = true;
	Sprite sprite;
	int x, y, size, age;

	Effect(int x, int y, int size, int type) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	void update() {
		// The ring's radius grows one pixel per update and stops at size; a size of 0 or less
		// never grows.
		if (active && age < size) {
			age++;
			Scene.stateFlag = 1;
		}
	}

	void paint(Graphics g) {
		if (!active)
			return;
		if (sprite != null) {
			sprite.drawFrame(g, x - sprite.width / 2, y - sprite.height / 2, 0);
		} else {
			g.setColor(0xffff00);
			// A box of side 2 * age centred on (x, y) draws a circle of radius age.
			g.drawArc(x - age, y - age, age * 2, age * 2, 0, 360);
		}
	}
}
