package unnamed;

/**
 * One entry per level: the total score that passes it, its jewel multiplier and its reward.
 */
public final class LevelTable {
	public static final int[] thresholds = {100, 250, 500, 900, 1400, 2000, 3000, 5000};
	/**
	 * The three arrays are parallel: index i is level i + 1.
	 */
	public static final int[] multipliers = {1, 1, 2, 2, 3, 3, 4, 5};
	public static final int[] rewards = {5, 10, 15, 20, 25, 30, 40, 50};
}
