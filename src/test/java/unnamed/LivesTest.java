package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lives (counter 3), their refills and the refill timer. */
public class LivesTest {
	@Test
	public void playSpendsALifeAndTheCountdownRunsOncePerSecond() {
		// 75 jewels and 4 lives; Play spends one of them, leaving 3.
		Program.menu(75, 4);
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		assertEquals(3, Program.counter(3));
		// The countdown starts at 10:00, saved at once (counter 13), and goes down each second.
		Program.waitFor(() -> GameState2.getCounter(13) == 1);
		// Two ticks after 10:00.
		Program.waitFor(() -> GameState2.getTimeText().equals("9:58"));
		assertEquals(9, GameState2.getMinutes());
	}

	@Test
	public void withNoLifePlayOpensScreen11WhoseBuyButtonRefills() {
		Program.menu(75, 0);
		Program.tap(Program.item(1, 0));
		Program.waitState(11);
		// Item 16 buys a refill with 0 lives: 75 jewels drop to 55 and lives go to 4. With only 10
		// jewels the same tap opens screen 12 instead.
		Program.tap(Program.item(1, 16));
		Program.waitState(9);
		assertEquals(4, Program.counter(3));
		assertEquals(55, Program.counter(2));
		// Short of jewels: screen 12, whose back button returns to the main menu.
		Program.menu(10, 0);
		Program.tap(Program.item(1, 0));
		Program.waitState(11);
		Program.tap(Program.item(1, 16));
		Program.waitState(12);
		assertEquals(0, Program.counter(3));
		Program.tap(Program.item(1, 14));
		Program.waitState(9);
	}

	@Test
	public void plusButtonShowsThePanelWithFullLivesElseTheRefillScreen() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 32));
		Program.waitFor(MenuScreen2::isOpenForInput);
		Program.fire();
		Program.waitFor(() -> !MenuScreen2.isOpen());
		Program.menu(75, 2);
		Program.tap(Program.item(1, 32));
		Program.waitState(23);
		// Item 3 of screen 23 tops up 2 lives to 4 for 10 jewels, so 75 becomes 65.
		Program.tap(Program.item(1, 3));
		Program.waitState(9);
		assertEquals(4, Program.counter(3));
		assertEquals(65, Program.counter(2));
		Program.menu(75, 3);
		Program.tap(Program.item(1, 32));
		Program.waitState(23);
		Program.tap(Program.item(1, 14));
		Program.waitState(9);
		assertEquals(3, Program.counter(3));
	}

	@Test
	public void aSavedCountdownResumesAfterARestartLessTheTimeAway() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 0));
		Program.waitFor(() -> GameState2.getTimeText().startsWith("9:"));
		GameMIDlet midlet = (GameMIDlet) Screen.midlet;
		midlet.destroyApp(true);
		// The player comes back three minutes later.
		Program.saveCounter(8, Program.savedCounter(8) - 3);
		midlet.startApp();
		Program.waitState(22);
		Program.fire();
		Program.waitState(9);
		// 9:xx less three minutes shows 6 or 5, depending on the seconds passed meanwhile.
		Program.waitFor(() -> GameState2.getMinutes() == 6 || GameState2.getMinutes() == 5);
		assertEquals(3, Program.counter(3));
	}

	@Test
	public void resumeGrantsALifePerTenMinutesAwayUpToFour() {
		Program.menu(75, 0);
		int[] lives = new int[3];
		int[] left = new int[3];
		Program.run(() -> {
			lives[0] = away(0, 25 * 60, 7, 0);
			lives[1] = away(2, 25 * 60, 7, 0);
			// 15 seconds away from 5:40 leaves 5:25, whether or not the seconds clock wrapped.
			left[0] = away(1, 15, 5, 40);
			// The minutes and seconds left are read only after this call.
			GameState2.applyModeChange();
			left[1] = GameState2.getCounter(11);
			left[2] = GameState2.getCounter(12);
			lives[2] = away(1, 10 * 60, 10, 0);
		});
		// 25 minutes: two full tens, and the saved 7 minutes ran out as well. 10 minutes
		// away from a full countdown is no full ten and leaves 0 minutes.
		assertEquals(3, lives[0]);
		assertEquals(4, lives[1]);
		assertEquals(1, lives[2]);
		assertEquals(1, left[0]);
		assertEquals(5, left[1]);
		assertEquals(25, left[2]);
		assertEquals(0, GameState2.getMinutes());
	}

	/** Resumes a countdown saved secondsAway ago with minutes:seconds left; returns the lives. */
	private static int away(int lives, int secondsAway, int minutes, int seconds) {
		// A full count releases the clock, so that the next call resumes the saved timer.
		GameState2.setCounterIfReady(3, 4, false);
		GameState2.updateClock();
		GameState2.setCounterIfReady(3, lives, false);
		GameState2.setCounterIfReady(11, minutes, false);
		GameState2.setCounterIfReady(12, seconds, false);
		// The save time is split into minutes (counter 8) and seconds (counter 9). For example,
		// tick 1000 less 15 seconds is 985, giving 16 and 25.
		int saved = Navigator.getClockTick() - secondsAway;
		GameState2.setCounterIfReady(8, saved / 60, false);
		GameState2.setCounterIfReady(9, saved % 60, false);
		GameState2.setCounterIfReady(13, 1, false);
		GameState2.updateClock();
		return GameState2.getCounter(3);
	}

	@Test
	public void theBoostReserveIsHeldBackFromLivesAndJewels() {
		Program.menu(20, 3);
		boolean[] paid = new boolean[4];
		Program.run(() -> {
			// A reserve of 10 jewels and 2 lives against 20 jewels and 3 lives leaves 10 jewels
			// and one life free. So 10 jewels and one life can be paid and 11 jewels cannot. With
			// 3 lives reserved, no life is free.
			GameState2.setBoost(true, 10, 2);
			paid[0] = GameState2.trySpendOne(false);
			paid[1] = GameState2.trySpend(10, false, 14);
			paid[2] = GameState2.trySpend(11, false, 14);
			GameState2.setBoost(true, 10, 3);
			paid[3] = GameState2.trySpendOne(false);
			GameState2.setBoost(false, 0, 0);
		});
		assertTrue(paid[0]);
		assertTrue(paid[1]);
		assertFalse(paid[2]);
		assertFalse(paid[3]);
		// The refused life is what leaves screen 11 showing.
		assertEquals(11, ScreenBase.getState());
		assertEquals(20, Program.counter(2));
		assertEquals(3, Program.counter(3));
	}
}
