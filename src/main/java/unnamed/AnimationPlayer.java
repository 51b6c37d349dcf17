package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Helpers over a list of MenuItems: painting, pointer input, focus and its links, and
 * activation.
 */
public final class AnimationPlayer {
	/** Mode -1 paints the items where they stand; mode 2 stacks them centred from y, h apart. */
	public static void paint(Graphics g, Vector list, int mode, int x, int y, int w, int h, int a, int b) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem) list.elementAt(i);
			if (mode == 2) {
				// In mode 2 each item is moved before it paints: item i sits at y + i * h, so with
				// h 40 the third item is at y + 80.
				item.setPosition(x, y + i * h);
			}
			item.paint(g);
		}
	}

	public static void handlePointer(Vector list, int x, int y, int type) {
		for (int i = 0; list != null && i < list.size(); i++) {
			((MenuItem) list.elementAt(i)).handlePointer(type, x, y);
		}
	}

	/**
	 * Activates an item that a release left pressed; else the fire key presses and activates the
	 * outlined item, and a direction key moves the outline along its link (with none outlined, to
	 * the first shown item).
	 */
	public static void update(Vector list) {
		if (list == null) {
			return;
		}
		MenuItem focus = null;
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem) list.elementAt(i);
			// A pressed item takes the whole call: the first one found is activated, and the key
			// is not read this time.
			if (item.pressed) {
				item.activate();
				return;
			}
			// If several items are outlined, the last one in the list is taken.
			if (item.outlined) {
				focus = item;
			}
		}
		int action = Screen.toGameAction(Screen.getKeyState());
		// Fire presses only an active item with images; the key is cleared so the same press is
		// not read again.
		if (action == 16) {
			if (focus != null && focus.active && focus.hasImages) {
				Screen.clearKeys();
				focus.setPressed(true);
				focus.activate();
			}
			return;
		}
		// With nothing outlined, any direction outlines the first shown active item. Otherwise 1
		// follows up, 2 down and 4 left, and any other action follows right.
		MenuItem next = action == 0 ? null : focus == null ? firstShown(list) : action == 1 ? focus.upItem
				: action == 2 ? focus.downItem : action == 4 ? focus.leftItem : focus.rightItem;
		// A missing link leaves the outline in place and the key uncleared.
		if (next != null) {
			if (focus != null) {
				focus.outlined = false;
			}
			next.outlined = true;
			Screen.clearKeys();
		}
	}

	/** Activates the item with this id if a release left it pressed. */
	public static void update(Vector list, int id) {
		MenuItem item = findById(list, id);
		if (item != null && item.pressed) {
			item.activate();
		}
	}

	public static void setFocus(Vector list, int index) {
		for (int i = 0; list != null && i < list.size(); i++) {
			((MenuItem) list.elementAt(i)).outlined = i == index;
		}
	}

	/** Links each shown item to the next shown one, left to right. */
	public static void arrange(Vector list) {
		MenuItem previous = null;
		for (int i = 0; list != null && i < list.size(); i++) {
			MenuItem item = (MenuItem) list.elementAt(i);
			// Items without images are skipped, so the links join shown items across any gaps
			// between them.
			if (item.hasImages) {
				if (previous != null) {
					previous.rightItem = item;
					item.leftItem = previous;
				}
				previous = item;
			}
		}
	}

	/** Links the items as a column, top to bottom, and outlines the one at focus. */
	public static void layoutItems(Vector list, int focus) {
		// The list must not be null. Unlike arrange, items without images are linked too.
		for (int i = 1; i < list.size(); i++) {
			MenuItem above = (MenuItem) list.elementAt(i - 1);
			MenuItem below = (MenuItem) list.elementAt(i);
			above.downItem = below;
			below.upItem = above;
		}
		// A focus outside the list outlines nothing.
		setFocus(list, focus);
	}

	public static MenuItem findById(Vector list, int id) {
		for (int i = 0; list != null && i < list.size(); i++) {
			MenuItem item = (MenuItem) list.elementAt(i);
			// With duplicate ids, the first match wins.
			if (item.itemId == id) {
				return item;
			}
		}
		return null;
	}

	private static MenuItem firstShown(Vector list) {
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem) list.elementAt(i);
			if (item.hasImages && item.active) {
				return item;
			}
		}
		return null;
	}
}
