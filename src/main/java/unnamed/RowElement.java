package unnamed;

import javax.microedition.lcdui.Graphics;

/** One piece of a TextRow: a text or an icon, with its size. */
public abstract class RowElement {
	/**
	 * Subclasses set these once in their constructors.
	 */
	public int width, height;

	public abstract void paint(Graphics g, int x, int y);
}
