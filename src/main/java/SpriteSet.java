import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Composite frames built from parts (a sprite of the frames array at an offset, with a mirror
 * code), and the animations that ToneVoice walks. The bit layouts of animations, frameFlags and
 * frameData are described in ToneVoice.
 */
public class SpriteSet {

	int[] animations;
	byte[] frameFlags;
	int[] frameData;
	short[] frameDurations;
	/** Per composite frame: sprite index, dx, dy and mirror code of each part, 4 shorts a part. */
	short[][] parts;
	Sprite[] frames;
	private Sprite[] bounds;

	SpriteSet(DataInputStream in) throws IOException {
		animations = new int[in.readShort()];
		for (int i = 0; i < animations.length; i++)
			animations[i] = in.readInt();
		frameFlags = new byte[in.readShort()];
		frameData = new int[frameFlags.length];
		for (int i = 0; i < frameFlags.length; i++) {
			frameFlags[i] = in.readByte();
			frameData[i] = in.readInt();
		}
		frameDurations = new short[in.readShort()];
		for (int i = 0; i < frameDurations.length; i++)
			frameDurations[i] = in.readShort();
		parts = new short[in.readShort()][];
		for (int f = 0; f < parts.length; f++) {
			// The stored count is parts; each part takes 4 shorts here.
			parts[f] = new short[in.readShort() * 4];
			for (int p = 0; p < parts[f].length; p += 4) {
				parts[f][p] = in.readShort();
				parts[f][p + 1] = in.readShort();
				parts[f][p + 2] = in.readShort();
				// In the stream the mirror code is one byte; the other three fields are shorts.
				parts[f][p + 3] = in.readByte();
			}
		}
		// Each bounding box is built on its first request and cached.
		bounds = new Sprite[parts.length];
	}

	public void setFrames(Sprite[] frames) {
		this.frames = frames;
	}

	/** The bounding box of composite frame i, as a sprite. */
	public Sprite getFrameBounds(int i) {
		if (bounds[i] == null) {
			// A frame needs at least one part, because the box starts from the first part's
			// values.
			int[] boxes = new int[getPartCount(i) * 5];
			fillBoxes(i, 0, boxes);
			Sprite box = new Sprite();
			int left = boxes[0], top = boxes[1], right = left + boxes[2], bottom = top + boxes[3];
			for (int p = 5; p < boxes.length; p += 5) {
				left = Math.min(left, boxes[p]);
				top = Math.min(top, boxes[p + 1]);
				right = Math.max(right, boxes[p] + boxes[p + 2]);
				bottom = Math.max(bottom, boxes[p + 1] + boxes[p + 3]);
			}
			box.x = (short) left;
			box.y = (short) top;
			// Example: part boxes (0, 0, 10, 5) and (-4, 2, 6, 8) give left -4, top 0, right 10
			// and bottom 10, so the box is (-4, 0, 14, 10).
			box.width = (short) (right - box.x);
			box.height = (short) (bottom - box.y);
			bounds[i] = box;
		}
		return bounds[i];
	}

	public int getPartCount(int frame) {
		return parts[frame].length / 4;
	}

	/** Five ints per part: x, y, width and height of its box under the mirror, and its sprite. */
	public void fillBoxes(int frame, int mirror, int[] boxes) {
		short[] p = parts[frame];
		for (int i = 0, k = 0; i < p.length; i += 4, k += 5) {
			Sprite s = frames[p[i]];
			// The part offset is added to the sprite's own offset. The box is then mirrored with
			// its size, so its far edge becomes the new near edge.
			boxes[k] = transformX(p[i + 1] + s.x, p[i + 2] + s.y, s.width, s.height, mirror);
			boxes[k + 1] = transformY(p[i + 1] + s.x, p[i + 2] + s.y, s.width, s.height, mirror);
			boxes[k + 2] = s.getFlipWidth(mirror);
			boxes[k + 3] = s.getFlipHeight(mirror);
			boxes[k + 4] = p[i];
		}
	}

	public void drawFrame(Graphics g, int frame, int x, int y, int mirror) {
		short[] p = parts[frame];
		// Offsets are points, so they are mirrored with size 0. Each sprite gets its part's code
		// XORed with mirror.
		for (int i = 0; i < p.length; i += 4)
			frames[p[i]].drawFrame(g, x + transformX(p[i + 1], p[i + 2], 0, 0, mirror),
					y + transformY(p[i + 1], p[i + 2], 0, 0, mirror), p[i + 3] ^ mirror);
	}

	/** The number of steps of animation anim. */
	public int animationLength(int anim) {
		// The low 10 bits give 0 to 1023 steps.
		return animations[anim] & 0x3FF;
	}

	/** The x of a w x h box at (x, y) under a mirror code, as Sprite.getFlipOffsetX mirrors it. */
	static int transformX(int x, int y, int w, int h, int mirror) {
		// Bit 4 swaps the axes, bit 2 flips x and bit 1 flips y. A flipped span x to x + w becomes
		// -(x + w) to -x; for example x = 3 and w = 5 give -8.
		return (mirror & 4) == 0 ? ((mirror & 2) == 0 ? x : -(x + w)) : ((mirror & 1) == 0 ? y : -(y + h));
	}

	static int transformY(int x, int y, int w, int h, int mirror) {
		return (mirror & 4) == 0 ? ((mirror & 1) == 0 ? y : -(y + h)) : ((mirror & 2) == 0 ? x : -(x + w));
	}
}
