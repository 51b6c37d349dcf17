/*
 * Models one on-screen menu button that draws up to three images picked by a state value, plus
 * optional centered text rows or wrapped text and a focus outline. handlePointer and setActive
 * change the state. A pointer event 3 on the item sets pressed, which notifies the listener;
 * activate then clears pressed and reports itemId to Navigator. The outline color comes from a
 * palette shared by all items and stepped by pulseColor. Constructors run init, which sizes the
 * item from its images, before any text is wrapped to that size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem {
	public ActionListener listener;
	private TextFont font;
	private Image[] images;
	public boolean hasImages;
	private int[] imageIds;
	/**
	 * 0 is the normal look, 1 the touched look and 2 the inactive look; paint uses it as the image
	 * index.
	 */
	private int state;
	private int[] bounds = new int[4];
	private int iconId;
	public int selectOffset;
	/**
	 * Shift applied in state 1 to single-image items only; setupImages sets both to 1 for such
	 * items.
	 */
	private int offsetX, offsetY;
	private int contentWidth, contentHeight;
	public boolean active;
	public boolean showFrame;
	public int itemId;
	private static int instanceCount = 0;
	private Vector textLines;
	private TextRow[] subItems;
	private static int highlightColor = 0x000000;
	private int targetX, targetY, targetId;
	public boolean pressed;
	private static int[] palette;
	private static int paletteIndex;
	private static boolean paletteReversed;
	public boolean outlined;
	public MenuItem parent;
	public MenuItem upItem, downItem, leftItem, rightItem;

	public MenuItem(TextRow[] rows, int x, int y, int img1, int img2, int img3, int id) {
		subItems = rows;
		init(x, y, img1, img2, img3);
		itemId = id;
	}

	public MenuItem(int x, int y, int img1, int img2, int img3, int id) {
		init(x, y, img1, img2, img3);
		itemId = id;
	}

	public MenuItem(int x, int y, int img1, int img2, int img3, int id, TextFont font, int textIndex) {
		init(x, y, img1, img2, img3);
		itemId = id;
		this.font = font;
		setTextLines(ResourceLoader.getText(textIndex));
	}

	public MenuItem(int x, int y, int img1, int img2, int img3, int id, TextFont font, String text) {
		init(x, y, img1, img2, img3);
		itemId = id;
		this.font = font;
		setTextLines(text);
	}

	public MenuItem(int x, int y, int img1, int img2, int img3) {
		init(x, y, img1, img2, img3);
	}

	public final int getImageId(int index) {
		return imageIds[index];
	}

	public final void setImages(int img1, int img2, int img3) {
		setupImages(getX(), getY(), img1, img2, img3);
	}

	/**
	 * An id of 0 is treated like -1, meaning no image. Only three patterns load anything: all
	 * three ids, the first two, or the first alone. The size is the largest width and largest
	 * height among the loaded images, and -2 for x or -3 for y centers the item, so a
	 * 100-pixel-wide item on a 240-pixel screen gets x = 70.
	 */
	private void setupImages(int x, int y, int img1, int img2, int img3) {
		if (img1 == 0) {
			img1 = -1;
		}
		if (img2 == 0) {
			img2 = -1;
		}
		if (img3 == 0) {
			img3 = -1;
		}
		imageIds = new int[3];
		images = null;
		imageIds[0] = img1;
		imageIds[1] = img2;
		imageIds[2] = img3;
		if (img1 != -1 && img2 != -1 && img3 != -1) {
			images = new Image[3];
			images[0] = ResourceLoader.getImage(img1);
			images[1] = ResourceLoader.getImage(img2);
			images[2] = ResourceLoader.getImage(img3);
		}
		if (img1 != -1 && img2 != -1 && img3 == -1) {
			images = new Image[2];
			images[0] = ResourceLoader.getImage(img1);
			images[1] = ResourceLoader.getImage(img2);
		}
		if (img1 != -1 && img2 == -1 && img3 == -1) {
			images = new Image[1];
			images[0] = ResourceLoader.getImage(img1);
			offsetX = 1;
			offsetY = 1;
		}
		hasImages = img1 != -1 || img2 != -1 || img3 != -1;
		contentHeight = 0;
		contentWidth = 0;
		// An id pattern such as (-1,b,c) sets hasImages but loads no images, so the size stays 0.
		if (images != null) {
			for (int j = 0; j < images.length; j++) {
				if (images[j].getWidth() > contentWidth) {
					contentWidth = images[j].getWidth();
				}
				if (images[j].getHeight() > contentHeight) {
					contentHeight = images[j].getHeight();
				}
			}
		}
		if (x == -2) {
			x = (Screen.getWidth() - contentWidth) >> 1;
		}
		if (y == -3) {
			y = (Screen.getHeight() - contentHeight) >> 1;
		}
		Layout.setBounds(bounds, x, y, contentWidth, contentHeight);
	}

	public final void setAnchor(int x, int y, int id) {
		targetX = x;
		targetY = y;
		targetId = id;
	}

	/**
	 * listener is still null for a new item, so setPressed(false) here only clears the flag. The
	 * font defaults to TextFont.get(2); the text constructors replace it after init returns and
	 * before wrapping.
	 */
	private void init(int x, int y, int img1, int img2, int img3) {
		itemId = -1;
		offsetY = 0;
		offsetX = 0;
		iconId = -1;
		showFrame = GameClock.getLevel() < GameClock.levelLimit;
		instanceCount++;
		if (palette == null) {
			initPalette();
		}
		upItem = null;
		downItem = null;
		leftItem = null;
		rightItem = null;
		outlined = false;
		setActive(true);
		parent = null;
		selectOffset = 0;
		state = 0;
		setupImages(x, y, img1, img2, img3);
		setPressed( false);
		font = TextFont.get(2);
	}

	public final int getX() {
		return bounds[0];
	}

	public final int getY() {
		return bounds[1];
	}

	public final int getWidth() {
		return Layout.getWidth(bounds);
	}

	public final int getHeight() {
		return Layout.getHeight(bounds);
	}

	/**
	 * Wraps to 95% of the item's width, which comes from the images loaded by init, so the font
	 * and images must be set first.
	 */
	private void setTextLines( String text){
		textLines = new Vector();
		Layout.wrapText(textLines,font,text,Layout.percent(95,getWidth()));
	}

	public final void setPosition(int x, int y) {
		if (x == -2) {
			x = (Screen.getWidth() - contentWidth) >> 1;
		}
		if (y == -3) {
			y = (Screen.getHeight() - contentHeight) >> 1;
		}
		Layout.setBounds(bounds, x, y, Layout.getWidth(bounds), Layout.getHeight(bounds));
	}

	public final void setActive(boolean value) {
		active = value;
		// Deactivating also forces the inactive image, index 2; an item with fewer images paints
		// its first one instead.
		state = value ? 0 : 2;
	}

	/**
	 * Draws only for an active, outlined item while showFrame holds. A set iconId replaces the box
	 * with that sprite; otherwise two 1-pixel rectangles one pixel apart form a 2-pixel border in
	 * the current pulsing color.
	 */
	private void drawFocus(Graphics g, Image image, int x, int y) {
		if (showFrame && active) {
			if (outlined) {
				int w = image.getWidth();
				int h = image.getHeight();
				if (iconId != -1) {
					Screen.drawSprite(g, iconId, x, y, 0);
					return;
				}
				g.setColor(highlightColor);
				g.drawRect(x - 1, y - 1, w + 2, h + 2);
				g.drawRect(x - 2, y - 2, w + 2, h + 2);
			}
		}
	}

	/**
	 * With several images the state picks one, so an item with two images in state 2 shows image
	 * 0. A single image is instead shifted by offsetX and offsetY in state 1, and the same shift
	 * moves the text drawn over it.
	 */
	public final void paint(Graphics g) {
		if (!hasImages) {
			return;
		}
		int off_x = 0;
		int off_y = 0;
		if (images != null) {
			Image image;
			if (images.length > 1) {
				if ((image = images[state < images.length ? state : 0]) != null) {
					Screen.drawImage(g, image, off_x + bounds[0], off_y + bounds[1], 0);
					drawFocus(g, image, off_x + bounds[0], off_y + bounds[1]);
				}
			} else {
				switch (state) {
					case 1 :
						off_x += offsetX;
						off_y += offsetY;
						break;
				}
				if ((image = images[0]) != null) {
					Screen.drawImage(g, image, off_x + bounds[0], off_y + bounds[1], 0);
					drawFocus(g, image, off_x + bounds[0], off_y + bounds[1]);
				}
			}
		}
		if (subItems != null) {
			int i;
			int height = 0;
			for (i = 0; i < subItems.length; i++) {
				height += subItems[i].height;
			}
			// Rows are centered as a block with a one-pixel upward bias, and each row
			// horizontally; an item 100 wide and 40 high with two 12-pixel rows of width 60 starts
			// them at x+20, y+7.
			int vOffset = ((Layout.getHeight(bounds) - height) >> 1) - 1;
			for (i = 0; i < subItems.length; i++) {
				TextRow row;
				subItems[i].paint(g, off_x + (bounds[0]+(Layout.getWidth(bounds) - (row = subItems[i]).width >> 1)), off_y + (bounds[1]+vOffset));
				vOffset += row.height;
			}
		}
		if (textLines != null && textLines.size() > 0) {
			// The text block is centered vertically and each line horizontally; two 12-pixel lines
			// in a 40-pixel item start 8 pixels down.
			int totalHeight = font.getHeight() * textLines.size();
			int vOffset = 0;
			int i;
			for (i = 0; i < textLines.size(); i++) {
				String text = (String) textLines.elementAt(i);
				int textWidth = font.stringWidth(text);
				font.drawString(g,text,off_x + (bounds[0]+(Layout.getWidth(bounds)-textWidth>>1)),off_y + (bounds[1]+vOffset+((Layout.getHeight(bounds)-totalHeight>>1))));
				vOffset += font.getHeight();
			}
		}
	}

	/**
	 * Does nothing without images, and an inactive item is forced to state 2. The hit box grows by
	 * selectOffset when it is positive. On a hit, events 0 and 3 give state 0, events 1 and 2 give
	 * state 1, and only event 3 sets pressed; a miss resets the state to 0 but leaves pressed as
	 * it was.
	 */
	public final void handlePointer(int pointerEvent, int x, int y) {
		boolean hit = false;
		if (!hasImages) {
			return;
		}
		if (active) {
			hit = selectOffset > 0 ? Layout.containsWithMargin(bounds, selectOffset, x, y) : Layout.contains(bounds, x, y);
			if (hit) {
				switch (pointerEvent) {
					case 0 :
						state = 0;
						break;
					case 1 :
						state = 1;
						break;
					case 2 :
						state = 1;
						break;
					case 3 :
						state = 0;
						setPressed( true);
						return;
				}
			} else {
				state = 0;
				return;
			}
			return;
		}
		state = 2;
	}

	/**
	 * The listener is told on both true and false, but GameClock.trigger runs only when pressing.
	 */
	public final void setPressed(boolean pressed) {
		if (pressed) {
			GameClock.trigger(5,false);
		}
		this.pressed = pressed;
		if (listener != null) {
			listener.onAction(this, targetY, targetX, targetId, pressed);
		}
	}

	/**
	 * Does nothing unless pressed. Clearing pressed first notifies the listener with false; an
	 * itemId of -1, the default from init, reports nothing to Navigator.
	 */
	public final void activate() {
		if (pressed) {
			setPressed( false);
			if (itemId != -1) {
				Navigator.onItemActivated(this, itemId);
			}
		}
	}

	private static void initPalette() {
		palette = Layout.createGradient(15, 0xFF0000, 0xFF6666);
		paletteIndex = 0;
		paletteReversed = false;
	}

	// Steps the highlight color back and forth through the palette.
	public static void pulseColor() {
		// Each color is used before the index moves. With 15 entries the calls use entries 0 to
		// 13, then 14 down to 1, then start again at 0, so a full cycle takes 28 calls and each
		// end entry appears once per cycle.
		if (palette == null) {
			initPalette();
		}
		setHighlightColor(palette[paletteIndex]);
		if (!paletteReversed) {
			if (++paletteIndex >= palette.length - 1) {
				paletteReversed = true;
				paletteIndex = palette.length - 1;
				return;
			}
		} else if (--paletteIndex <= 0) {
			paletteReversed = false;
			paletteIndex = 0;
			return;
		}
	}

	private static void setHighlightColor(int color) {
		highlightColor = color;
	}
}
