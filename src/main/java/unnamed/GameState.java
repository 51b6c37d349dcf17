package unnamed;

/**
 * The values of a round and the saved stats the screens show. There is no board, so nothing
 * scores; a round's time runs out with the score it has.
 */
public final class GameState {
	/** Saved by GameState2: 0 the best round score, 1 the total score that passes the levels. */
	public static int[] stats = new int[2];
	/** Screen 20: the items and the bonus jewels of the last round. */
	public static int[] itemCounts = new int[2];
	/**
	 * getRowHeight takes the height of the first entry's image.
	 */
	public static final int[] itemImages = {103, 77};
	private static int points;
	static int score, bonus, itemCount, mode = 1;
	/** Loop ticks left in the round, 20 a second. */
	static int timeLeft;
	static boolean running, popupVisible;

	public static int getBestScore() {
		return stats[0];
	}

	public static int getTotalScore() {
		return stats[1];
	}

	public static int getPoints() {
		return points;
	}

	public static void setPoints(int value) {
		points = value;
	}

	public static int getScore() {
		return score;
	}

	public static int getBonus() {
		return bonus;
	}

	public static int getItemCount() {
		return itemCount;
	}

	public static int getMode() {
		return mode;
	}

	public static int getLevel() {
		return GameState2.getLevelIndex() + 1;
	}

	public static int getLevelTarget() {
		return GameState2.currentLevel();
	}

	public static int getProgress() {
		return getTotalScore();
	}

	/** v as a percentage of the level's target, at most 100. */
	public static int toPercent(int v) {
		// Rounds down: v 100 against a target of 250 gives 40.
		int percent = v * 100 / getLevelTarget();
		return percent > 100 ? 100 : percent;
	}

	public static int getRowHeight() {
		return ResourceLoader.getImageHeight(itemImages[0]);
	}

	public static void init() {
		MenuScreen.setScrollBase(getTotalScore());
	}

	public static void reset() {
		// Only the stats and points are cleared; itemCounts and the records are kept.
		stats = new int[2];
		points = 0;
	}

	public static void restart() {
		score = 0;
		bonus = 0;
		itemCount = 0;
		// Seconds times 20 ticks: a 60-second timer gives 1200 ticks.
		timeLeft = GameState2.getTimerDuration() * 20;
		running = true;
		popupVisible = false;
	}

	public static void resetProgress() {
		stats[1] = 0;
		MenuScreen.setScrollBase(0);
		GameState2.setCounterIfReady(1, 0, false);
		GameState2.setCounterIfReady(4, 0, true);
	}

	public static void setRunning(boolean value) {
		running = value;
	}

	public static void setPopupVisible(boolean value) {
		popupVisible = value;
	}

	/**
	 * Time is up: the score goes into the stats and points, the bonus jewels into counter 2, the
	 * round count (counter 5), progress (counter 4) and top level move on, and the bought jewels
	 * are used up. A level-up on Continue brings the last two up to the new level.
	 */
	static void end() {
		running = false;
		// The best score only ever rises.
		if (score > stats[0]) {
			stats[0] = score;
		}
		stats[1] += score;
		points += score;
		// Jewels per full 100 points times the level's multiplier: a score of 250 at multiplier 2
		// gives 4.
		bonus = score / 100 * LevelTable.multipliers[GameState2.getLevelIndex()];
		itemCounts[0] = itemCount;
		itemCounts[1] = bonus;
		// This is set after stats[1] has grown, so the scroll runs from the base set in init up to
		// the new total.
		MenuScreen.setScrollTarget(getTotalScore());
		GameState2.setCounterIfReady(2, GameState2.getCounter(2) + bonus, false);
		GameState2.setCounterIfReady(5, GameState2.getCounter(5) + 1, false);
		saveProgress(false);
		GameState2.pauseGame();
	}

	/** The top level (record 1) and the progress (counter 4) against the level in force now. */
	static void saveProgress(boolean save) {
		// The top level only ever rises.
		if (getLevel() > Navigator.getRecord(1)) {
			Navigator.setRecord(1, getLevel());
		}
		// Progress is stored as a percentage of the current level's target, capped at 100.
		GameState2.setCounterIfReady(4, toPercent(getProgress()), save);
	}
}
