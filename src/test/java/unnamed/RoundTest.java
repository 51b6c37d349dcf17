/*
 * Plays rounds through the program's screens: Play or mode 2 into the jewel shop (state 14), the
 * shop's Play into the round (state 5), the pause panel opened with fire, and the round's end at
 * state 10. The helpers share the setup. round() reaches a running round from 75 jewels and 4
 * lives, and buy() taps a shop item and waits for the jewels to drop. endRound() sets level, stats
 * and score and lets the time run out. Assertions read GameState fields, counters and the save
 * record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A round: its start from Play, its time, the pause panel, and its end. */
public class RoundTest {
	/** Play mode 1 from the main menu, then the shop's Play into the round. */
	private static void round() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		Program.tap(Program.item(1, 19));
		Program.waitState(5);
	}

	/** An item of the open pause panel, where the panel's last paint put it. */
	private static MenuItem panelItem(int id) {
		Program.waitFor(MenuScreen2::isOpenForInput);
		// tap aims at the item's getX and getY, so a fresh paint makes them match the open panel.
		Program.run(() -> ScreenBase.paintScreen(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
		return Program.item(3, id);
	}

	@Test
	public void modeTwoShowsItsGoalBeforeTheShopAndTheShopsPlayStartsTheRound() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 1));
		Program.waitState(15);
		assertEquals(2, GameState.getMode());
		Program.tap(Program.item(1, 24));
		Program.waitState(14);
		Program.tap(Program.item(1, 19));
		Program.waitState(5);
		assertTrue(GameState.running);
		// Starting the round spends one life, 4 down to 3.
		assertEquals(3, Program.counter(3));
	}

	@Test
	public void theRoundLastsLongerWithTheHourglassesBought() {
		Program.menu(175, 4);
		// Points at ITEM_LEVELS[6] unlock the shop items up to that level, so the hourglasses can
		// be bought.
		Program.run(() -> GameState.setPoints(LevelConfig.ITEM_LEVELS[6]));
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		assertEquals(60, GameState2.getTimerDuration());
		Program.tap(Program.item(1, 21));
		// One step right and one back; the wait for item 20 to turn inactive means the row is at
		// its start again.
		Program.waitFor(() -> Program.item(1, 20).active);
		Program.tap(Program.item(1, 20));
		Program.waitFor(() -> !Program.item(1, 20).active);
		buy(107);
		// Each hourglass bought adds 5 to the timer duration: 60, then 65, then 70.
		assertEquals(65, GameState2.getTimerDuration());
		// Four more steps right bring image 106 into the lower row; each waits for next's pressed
		// flag to clear before the following tap.
		for (int i = 0; i < 4; i++) {
			MenuItem next = Program.item(1, 21);
			Program.tap(next);
			Program.waitFor(() -> !next.pressed);
		}
		buy(106);
		assertEquals(70, GameState2.getTimerDuration());
		Program.tap(Program.item(1, 19));
		Program.waitState(5);
		assertTrue(GameState.timeLeft > 69 * 20);
	}

	/**
	 * Comparing with the count from before the tap ends the wait only once the purchase has been
	 * charged.
	 */
	private static void buy(int code) {
		int jewels = Program.counter(2);
		Program.tap(Program.showing(5, code));
		Program.waitFor(() -> GameState2.getCounter(2) < jewels);
	}

	@Test
	public void fireKeyPausesAndResumeContinuesAfterThePanelsDelay() {
		round();
		Program.fire();
		MenuItem resume = panelItem(8);
		assertFalse(GameState.running);
		assertTrue(GameState.popupVisible);
		int left = GameState.timeLeft;
		Program.tap(resume);
		// The panel starts to close at once; its action waits for the delay.
		Program.waitFor(() -> MenuScreen2.getState() == 4);
		assertFalse(GameState.running);
		Program.waitFor(() -> GameState.running && !MenuScreen2.isOpen());
		assertEquals(5, ScreenBase.getState());
		// timeLeft can only have stayed or dropped while the round was paused and resumed.
		assertTrue(GameState.timeLeft <= left);
	}

	@Test
	public void restartStartsTheRoundAgainWithItsFullTime() {
		round();
		Program.run(() -> GameState.timeLeft = 100);
		Program.fire();
		Program.tap(panelItem(9));
		// timeLeft above 100 shows the restart refilled the round's time.
		Program.waitFor(() -> GameState.running && GameState.timeLeft > 100);
		assertEquals(5, ScreenBase.getState());
	}

	@Test
	public void quitDropsTheBoughtJewelsAndResetAlsoTheProgress() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		buy(2);
		Program.tap(Program.item(1, 19));
		Program.waitState(5);
		Program.fire();
		Program.tap(panelItem(10));
		Program.waitState(9);
		// Quit (item 10) empties the owned slot, saved as -1, while the 15 jewels paid stay spent:
		// 75 - 15 = 60.
		assertFalse(GameState2.isCollected(0));
		assertEquals(-1, Program.savedCounter(14));
		assertEquals(60, Program.counter(2));

		round();
		Program.run(() -> {
			GameState.stats[1] = 150;
			GameState2.setCounterIfReady(1, 1, true);
		});
		Program.fire();
		// Reset (item 11) also clears the total score and the saved counter 1 that was set to 1
		// above.
		Program.tap(panelItem(11));
		Program.waitState(9);
		assertEquals(0, GameState.getTotalScore());
		assertEquals(0, Program.savedCounter(1));
	}

	/** Plays a round at level 1 whose time runs out with this score, 20 short of the threshold before. */
	private static void endRound(int score) {
		Program.run(() -> {
			// Level counter 1 at 0 and record 1 at 1 give every ending the same starting point.
			GameState2.setCounterIfReady(1, 0, false);
			Navigator.setRecord(1, 1);
		});
		round();
		Program.run(() -> {
			// With stats[1] at thresholds[0] - 20, a score of 21 gives a total one above the first
			// threshold and a score of 20 only reaches it.
			GameState.stats[1] = LevelTable.thresholds[0] - 20;
			GameState.score = score;
			// timeLeft of 1 lets the running round run out at once, which opens state 10.
			GameState.timeLeft = 1;
		});
		Program.waitState(10);
	}

	@Test
	public void timeUpEndsTheRoundAndContinueLevelsUpPastTheThreshold() {
		endRound(21);
		assertFalse(GameState.running);
		assertEquals(LevelTable.thresholds[0] + 1, GameState.getTotalScore());
		Program.tap(Program.item(1, 12));
		Program.waitState(21);
		assertEquals(1, Program.counter(1));
		// Saved counter 4 is the total as a whole percent of the next threshold; with thresholds
		// of 100 and 300 it would be 101 * 100 / 300 = 33.
		int percent = (LevelTable.thresholds[0] + 1) * 100 / LevelTable.thresholds[1];
		assertEquals(percent, Program.savedCounter(4));
		// Record 1 goes from 1 to 2 with the new level.
		assertEquals(2, Navigator.getRecord(1));
		Program.tap(Program.item(1, 14));
		Program.waitState(9);
	}

	@Test
	public void continueShowsTheResultsWhileTheThresholdIsNotPassed() {
		endRound(20);
		// Reaching the threshold without passing it opens the results, state 13, and the level
		// stays 0; Play there leads back to the shop.
		Program.tap(Program.item(1, 12));
		Program.waitState(13);
		assertEquals(0, Program.counter(1));
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
	}
}
