package unnamed;

import javax.microedition.lcdui.Graphics;

/** A text piece of a row, given as a text id or a string, in one of the three fonts. */
public final class TextElement extends RowElement {
	private final String text;
	private final TextFont font;

	public TextElement(String text, TextFont font) {
		this.text = text;
		this.font = font;
		// The size is measured once, when the element is built.
		width = font.stringWidth(text);
		height = font.getHeight();
	}

	public TextElement(int textId, TextFont font) {
		// A text id past the last line gives empty text of width 0.
		this(ResourceLoader.getText(textId), font);
	}

	public TextElement(String text, int fontId) {
		this(text, TextFont.get(fontId));
	}

	public TextElement(int textId, int fontId) {
		this(ResourceLoader.getText(textId), TextFont.get(fontId));
	}

	public TextElement(String text) {
		// Font id 2 is the default.
		this(text, 2);
	}

	public void paint(Graphics g, int x, int y) {
		font.drawString(g, text, x, y);
	}
}
