/*
 * Screen arithmetic, hit tests, greedy wrapping with centred drawing, gradients, random ranges and
 * the save record. openStore leaves the store it reads open in a shared field until closeStore is
 * called, while writeStore opens and closes its own handle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Layout arithmetic, bounds held as int[4] {x, y, w, h}, word wrapping, and the one record of a
 * record store that holds the save.
 */
public final class Layout {
	private static final Random random = new Random();
	private static RecordStore store;

	public static int percent(int p, int v) {
		// Multiplies before dividing to keep precision, so percent(26, 320) is 8320 / 100 = 83.
		return v * p / 100;
	}

	public static void setBounds(int[] bounds, int x, int y, int w, int h) {
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = w;
		bounds[3] = h;
	}

	public static int getWidth(int[] bounds) {
		return bounds[2];
	}

	public static int getHeight(int[] bounds) {
		return bounds[3];
	}

	public static boolean contains(int[] bounds, int x, int y) {
		return containsWithMargin(bounds, 0, x, y);
	}

	public static boolean containsWithMargin(int[] bounds, int margin, int x, int y) {
		// Half-open on each axis and widened by margin on every side: bounds {10, 10, 20, 20} with
		// margin 5 accept x from 5 up to 34.
		return x >= bounds[0] - margin && x < bounds[0] + bounds[2] + margin
				&& y >= bounds[1] - margin && y < bounds[1] + bounds[3] + margin;
	}

	/** Splits text at spaces into lines no wider than width; a longer word gets a line alone. */
	public static void wrapText(Vector lines, TextFont font, String text, int width) {
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end == -1) {
				end = text.length();
			}
			String word = text.substring(start, end);
			start = end + 1;
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
		}
		// Keeps the last, unfinished line; empty text adds no lines.
		if (line.length() > 0) {
			lines.addElement(line);
		}
	}

	public static int drawLines(Graphics g, Vector lines, TextFont font, int y) {
		return drawLinesAt(g, lines, font, y, 0, Screen.getWidth());
	}

	/** Draws the lines centred in x..x+width and returns the y below the last. */
	public static int drawLinesAt(Graphics g, Vector lines, TextFont font, int y, int x, int width) {
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// The shift binds after the subtraction, so a 40-pixel line in a 100-pixel width
			// starts at x + 30.
			font.drawString(g, line, x + (width - font.stringWidth(line) >> 1), y);
			y += font.getHeight();
		}
		return y;
	}

	public static int[] createGradient(int n, int from, int to) {
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			int color = 0;
			// Interpolates the blue, green and red bytes separately; alpha is not carried, so each
			// entry has alpha 0.
			for (int shift = 0; shift <= 16; shift += 8) {
				int a = from >> shift & 0xFF;
				int b = to >> shift & 0xFF;
				// Integer division rounds down: with n 3, a channel going from 0 to 255 gives 0,
				// 127 and 255.
				color |= a + (b - a) * i / (n - 1) << shift;
			}
			colors[i] = color;
		}
		return colors;
	}

	/** A number from min up to, but not including, max. */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static DataInputStream openStore(String name) throws RecordStoreException {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				// After a read the store stays open in the static field until the caller calls
				// closeStore.
				store = RecordStore.openRecordStore(name, false);
				// A store that exists but holds no record is closed at once and reads as no save.
				if (store.getNumRecords() == 0) {
					closeStore();
					return null;
				}
				return new DataInputStream(new ByteArrayInputStream(store.getRecord(firstRecord(store))));
			}
		}
		return null;
	}

	public static void closeStore() {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
		store = null;
	}

	/** Replaces the store's record with the bytes, or adds it when there is none. */
	public static void writeStore(String name, ByteArrayOutputStream bytes) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			byte[] data = bytes.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(firstRecord(rs), data, 0, data.length);
			}
		} finally {
			// Closed in finally, so a failed add or set still releases the store.
			rs.closeRecordStore();
		}
	}

	private static int firstRecord(RecordStore rs) throws RecordStoreException {
		// Takes whichever id the unsorted enumeration yields first, which is the only record when
		// the save keeps one; the enumeration is destroyed either way.
		RecordEnumeration records = rs.enumerateRecords(null, null, false);
		try {
			return records.nextRecordId();
		} finally {
			records.destroy();
		}
	}
}
