package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A row of text and icon pieces laid side by side; its height is that of the tallest piece, and
 * each piece is centred on it.
 */
public final class TextRow {
	public int width, height;
	private final Vector elements = new Vector();

	public void add(RowElement element) {
		elements.addElement(element);
		width += element.width;
		// The row grows by the sum of the widths but only to the tallest height.
		if (element.height > height) {
			height = element.height;
		}
	}

	public static void addAll(TextRow row, RowElement[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null) {
				row.add(elements[i]);
			}
		}
	}

	/**
	 * Nulls every slot, and addAll skips nulls, so a released array adds nothing.
	 */
	public static void release(RowElement[] elements) {
		for (int i = 0; i < elements.length; i++) {
			elements[i] = null;
		}
	}

	public void paint(Graphics g, int x, int y) {
		for (int i = 0; i < elements.size(); i++) {
			RowElement element = (RowElement) elements.elementAt(i);
			// Centres the piece vertically: a 12-pixel piece in a 20-pixel row goes 4 pixels down.
			element.paint(g, x, y + (height - element.height >> 1));
			x += element.width;
		}
	}

	public int centeredX() {
		return Screen.getWidth() - width >> 1;
	}
}
