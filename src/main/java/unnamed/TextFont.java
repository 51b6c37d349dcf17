package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The three text styles over the phone's fonts: 0 large bold, 1 medium, 2 small.
 */
public final class TextFont {
	/**
	 * Filled lazily, one font per style; an id outside 0 to 2 throws on the array index before the
	 * switch is reached.
	 */
	private static final TextFont[] fonts = new TextFont[3];
	private static final int COLOR = 0x3A1F00;
	private final Font font;
	public final int charWidth;

	private TextFont(Font font) {
		this.font = font;
		// The width of 'W' is kept as a single per-character width for laying out text.
		charWidth = font.charWidth('W');
	}

	public static TextFont get(int id) {
		if (fonts[id] == null) {
			switch (id) {
				case 0 :
					fonts[0] = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
					break;
				case 1 :
					fonts[1] = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					break;
				default :
					fonts[2] = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			}
		}
		return fonts[id];
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int centerX(String s) {
		// The shift binds after the minus, so this halves the spare width, rounding down:
		// 100-pixel text on a 240-pixel screen starts at 70. Text wider than the screen gives a
		// negative x.
		return Screen.getWidth() - stringWidth(s) >> 1;
	}

	/** Draws s with its top-left corner at x, y; a null Graphics draws nothing. */
	public void drawString(Graphics g, String s, int x, int y) {
		if (g != null) {
			g.setFont(font);
			g.setColor(COLOR);
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
