import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The game's access to its resources. A resource id is pack << 10 | file; the packs are read by
 * the one ResourcePack, which calls back togglePalette, createImage, openDataStream and
 * collectGarbage. An image is a PNG. A cell table is a 16-bit count n, n entries of six 16-bit
 * values (x, y, width and height on the sheet, then the signed x and y offsets), then the PNG of
 * the sheet. An animation is read by Animation.load.
 */
public class ResourceDecoder {
	private static ResourcePack pack;

	private static ResourcePack pack() {
		if (pack == null) {
			pack = new ResourcePack();
		}
		return pack;
	}

	/** Replaces the pack (null drops it and what it holds; a new one is made when needed). */
	public static void reset(ResourcePack newPack) {
		if (pack != null) {
			pack.clear();
		}
		pack = newPack;
	}

	public static Image getImage(int id) {
		try {
			return pack().loadImage(id, null);
		} catch (IllegalArgumentException e) {
			BaseCanvas.fatalError(e, "Image" + ResourcePack.describeResourceId(id));
			return null;
		}
	}

	public static Cell[] loadCells(int id) {
		byte[] data = open(id);
		try {
			DataInputStream in = openDataStream(data, 0, data.length);
			Cell[] cells = new Cell[in.readUnsignedShort()];
			int[] entries = new int[6 * cells.length];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = i % 6 < 4 ? in.readUnsignedShort() : in.readShort();
			}
			int start = 2 + 2 * entries.length;
			Image sheet = createImage(data, start, data.length - start);
			for (int i = 0; i < cells.length; i++) {
				int e = 6 * i;
				cells[i] = new Cell(sheet, entries[e], entries[e + 1], entries[e + 2], entries[e + 3], entries[e + 4], entries[e + 5]);
			}
			return cells;
		} catch (Exception e) {
			BaseCanvas.fatalError(e, "Cells" + ResourcePack.describeResourceId(id));
			return null;
		}
	}

	public static Animation loadAnimation(int id) {
		return Animation.load(id);
	}

	/** The bytes of a resource. */
	public static byte[] open(int id) {
		return pack().readResource(id);
	}

	public static DataInputStream openStream(int id) {
		return pack().openStream(id);
	}

	/**
	 * Swaps the bytes of the palette with those of the image's PLTE chunk, so that a second call
	 * restores the image; a null palette does nothing.
	 */
	public static void togglePalette(byte[] data, int offset, byte[] palette) {
		if (palette == null) {
			return;
		}
		for (int i = offset + 8; i + 8 < data.length; i++) {
			if (data[i] == 'P' && data[i + 1] == 'L' && data[i + 2] == 'T' && data[i + 3] == 'E') {
				for (int j = 0; j < palette.length && i + 4 + j < data.length; j++) {
					byte b = data[i + 4 + j];
					data[i + 4 + j] = palette[j];
					palette[j] = b;
				}
				return;
			}
		}
	}

	public static Image createImage(byte[] data, int offset, int length) {
		return Image.createImage(data, offset, length);
	}

	public static DataInputStream openDataStream(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static void collectGarbage() {
		System.gc();
	}
}
