package unnamed;

/**
 * The shop's eight items: their order, their prices in jewels and the points that unlock each.
 */
public interface LevelConfig {
	int[] ITEM_ORDER = {0, 1, 2, 3, 4, 5, 6, 7};
	/**
	 * Prices and unlock points are indexed by item, parallel to ITEM_ORDER.
	 */
	int[] ITEM_PRICES = {15, 25, 20, 20, 20, 20, 35, 30};
	int[] ITEM_LEVELS = {0, 0, 20, 50, 100, 200, 350, 500};
}
