import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resources from packs. An id is (pack << 10) | entry; pack p is the resource /r<p>.bin:
 * a short entry count, a type byte and an int size per entry (size 0 = absent), then the entries'
 * bytes in order. Opening an entry fills dataSizes and resourceTypes for its pack. A missing pack
 * or entry gives null.
 */
public class ResourceLoader {

	static int[] dataSizes = new int[1024];

	static byte[] resourceTypes = new byte[1024];

	static DataInputStream openStream(int id) throws Exception {
		// The pack is id >> 10. Example: 20 << 10 | 1 = 20481 reads /r20.bin, entry 1.
		InputStream in = ResourceLoader.class.getResourceAsStream("/r" + (id >> 10) + ".bin");
		if (in == null)
			return null;
		DataInputStream stream = new DataInputStream(in);
		int count = stream.readShort();
		int skip = 0;
		for (int i = 0; i < count; i++) {
			resourceTypes[i] = stream.readByte();
			dataSizes[i] = stream.readInt();
			// skip is the total size of the entries before the wanted one; an entry's bytes follow
			// the whole header.
			if (i < (id & 1023))
				skip += dataSizes[i];
		}
		// This is checked only after the whole header is read, so dataSizes and resourceTypes
		// describe the full pack even when null is returned.
		if ((id & 1023) >= count || dataSizes[id & 1023] == 0)
			return null;
		stream.skipBytes(skip);
		return stream;
	}

	static byte[] loadData(int id) {
		try {
			DataInputStream stream = openStream(id);
			// When openStream gave null, the read below throws and the catch returns null.
			byte[] data = new byte[dataSizes[id & 1023]];
			stream.readFully(data);
			stream.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static Image loadImage(int id, byte[] data) {
		return Image.createImage(data, 0, data.length);
	}

	/** A sprite entry: a short count, 10 shorts per sprite, then the image they share. */
	static Sprite[] loadSprites(int id) {
		return loadSpritesWithImageData(id, null);
	}

	/** The sprites of entry id, over the image in data (or their own image when data is null). */
	static Sprite[] loadSpritesWithImageData(int id, byte[] data) {
		byte[] entry = loadData(id);
		if (entry == null)
			return null;
		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry));
			Sprite[] sprites = new Sprite[stream.readShort()];
			short[] fields = new short[10];
			for (int i = 0; i < sprites.length; i++) {
				for (int k = 0; k < 10; k++)
					fields[k] = stream.readShort();
				sprites[i] = new Sprite();
				sprites[i].loadFromArray(fields);
			}
			if (data == null) {
				// The image starts after a 2-byte count and 20 bytes (10 shorts) per sprite.
				// Example: 2 sprites put it at byte 42.
				int start = 2 + sprites.length * 20;
				data = new byte[entry.length - start];
				System.arraycopy(entry, start, data, 0, data.length);
			}
			Sprite.setImage(sprites, id, data);
			return sprites;
		} catch (Exception e) {
			return null;
		}
	}

	static SpriteSet loadSpriteSet(int id) {
		byte[] entry = loadData(id);
		if (entry == null)
			return null;
		try {
			return new SpriteSet(new DataInputStream(new ByteArrayInputStream(entry)));
		} catch (Exception e) {
			return null;
		}
	}
}
