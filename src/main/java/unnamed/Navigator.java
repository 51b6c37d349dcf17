package unnamed;

/**
 * Routes every activated item id, and holds the wall clock and the records saved ahead of the
 * counters: 0 the sound (1 on, 0 off), 1 the highest level reached.
 */
public class Navigator {
	/**
	 * Defaults: sound on, no level reached.
	 */
	private static int[] records = {1, 0};
	static boolean inGame;

	public static void onItemActivated(MenuItem item, int id) {
		// While the panel is up its own items are the only input.
		if (MenuScreen2.isOpen()) {
			MenuScreen2.closeWith(id);
			return;
		}
		// Every id reaches MenuScreen and GameState2 before the cases below.
		MenuScreen.handleCommand(id);
		GameState2.onAction(id);
		switch (id) {
			case 0 :
			case 1 :
				// Play: a life for a new round, then the booster shop; mode 2 shows its goal first.
				if (GameState2.trySpendOne(true)) {
					// Without a life nothing happens. Otherwise id 0 gives mode 1 and id 1 gives
					// mode 2.
					GameState.mode = id + 1;
					GameState.restart();
					if (id == 1) {
						MenuScreen.setPendingCommand(24);
						ScreenBase.changeState(15);
					} else {
						ScreenBase.changeState(14);
					}
				}
				break;
			case 12 :
				// Results follow, unless advanceLevel reports a level-up, which saves progress
				// against the new level and shows screen 21.
				MenuScreen.setPendingCommand(14);
				if (GameState2.advanceLevel()) {
					GameState.saveProgress(true);
					ScreenBase.changeState(21);
				} else {
					ScreenBase.changeState(13);
				}
				break;
		}
	}

	/** From the shop back into the round, which runs with the jewels bought there. */
	public static void goBack() {
		GameState.restart();
		ScreenBase.changeState(5);
	}

	public static void returnToMenu() {
		GameState.setRunning(false);
		MenuScreen.handleCommand(14);
	}

	public static boolean isInGame() {
		return inGame;
	}

	public static int getClockMinutes() {
		// Whole minutes of the wall clock, so changing the device clock moves it.
		return (int) (System.currentTimeMillis() / 60000);
	}

	public static int getClockSeconds() {
		return (int) (System.currentTimeMillis() / 1000 % 60);
	}

	public static int getClockTick() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static int[] getRecords() {
		// This returns the live array; writes to it change the records until resetRecords replaces
		// the array.
		return records;
	}

	public static int getRecord(int i) {
		return records[i];
	}

	public static void setRecord(int i, int value) {
		records[i] = value;
	}

	public static void resetRecords() {
		records = new int[] {1, 0};
	}

	public static String getRecordText() {
		return "" + records[1];
	}
}
