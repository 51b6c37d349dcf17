package unnamed;

/**
 * Receives the press and release of a MenuItem, with the anchor that the item was given.
 */
public interface ActionListener {
	/**
	 * y, x and id arrive in that order, as given to the item.
	 */
	void onAction(MenuItem item, int y, int x, int id, boolean pressed);
}
