/*
 * Loads images on first use into a 128-slot cache indexed by id, and reads the text table once, on
 * the first getText call. The size helpers and getCenteredX go through getImage, so they load too;
 * setImageLoaded preloads an image or drops it from the cache.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Images by id from /<id>.png, cached until released, and texts by id from /strings.txt, a line
 * an id.
 */
public final class ResourceLoader {
	private static final Image[] images = new Image[128];
	private static String[] texts;
	/** The image ids of each ImageBank group, for the group bits 128, 256, ..., 32768. */
	private static final int[][] groups = {
		{77, 98}, {76}, {78}, {92, 93}, {101, 102}, {112, 113}, {2, 107, 5, 22, 23, 8, 106, 12}, {87}, {104}
	};

	public static Image getImage(int id) {
		// Ids outside 0 to 127 get null, so their sizes read as 0.
		if (id < 0 || id >= images.length) {
			return null;
		}
		if (images[id] == null) {
			// A failed load leaves the slot null, so the next call tries again.
			try {
				images[id] = Image.createImage("/" + id + ".png");
			} catch (IOException e) {
			}
		}
		return images[id];
	}

	public static int getImageWidth(int id) {
		Image image = getImage(id);
		return image == null ? 0 : image.getWidth();
	}

	public static int getImageHeight(int id) {
		Image image = getImage(id);
		return image == null ? 0 : image.getHeight();
	}

	public static int getCenteredX(int id) {
		return Screen.getWidth() - getImageWidth(id) >> 1;
	}

	public static void setImageLoaded(int id, boolean loaded) {
		if (loaded) {
			getImage(id);
		} else {
			images[id] = null;
		}
	}

	public static String getText(int id) {
		if (texts == null) {
			texts = readLines("/strings.txt");
		}
		// Ids past the last line give an empty string.
		return id < texts.length ? texts[id] : "";
	}

	public static String[] getOptionNames() {
		return new String[] {getText(106), getText(107)};
	}

	public static int getOptionCount() {
		return getOptionNames().length;
	}

	/** The ids of one group, named by its bit; null for any other value. */
	public static int[] getImageIds(int group) {
		for (int i = 0; i < groups.length; i++) {
			// Groups count up from 128: 1024 is 128 << 3 and so names the fourth group.
			if (group == 128 << i) {
				return groups[i];
			}
		}
		return null;
	}

	private static String[] readLines(String name) {
		String text = "";
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			text = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
		}
		// n newline characters give n + 1 lines; text that failed to load gives one empty line.
		int count = 1;
		for (int i = text.indexOf('\n'); i != -1; i = text.indexOf('\n', i + 1)) {
			count++;
		}
		String[] lines = new String[count];
		int start = 0;
		for (int n = 0; n < count; n++) {
			int end = text.indexOf('\n', start);
			// trim also strips a carriage return left before each newline.
			lines[n] = text.substring(start, end == -1 ? text.length() : end).trim();
			start = end + 1;
		}
		return lines;
	}
}
