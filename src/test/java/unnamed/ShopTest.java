/*
 * Buys, refunds and browses the jewel shop through taps on its items. shop() leaves the program on
 * state 14 with the given jewels and points and 4 lives. Program.showing finds an item by its
 * image in the upper row (list 4), which holds what is owned, or the lower row (list 5), which
 * holds what is for sale. Each check waits for the jewel counter to reach its value before reading
 * the rest, as a tap's effect follows on the program's own loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The jewel shop, screen 14, reached with Play from the main menu. */
public class ShopTest {
	private static void shop(int jewels, int points) {
		Program.menu(jewels, 4);
		Program.run(() -> GameState.setPoints(points));
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
	}

	@Test
	public void tappingAnItemBuysItIntoAFreeSlotAndSaves() {
		shop(75, 0);
		Program.tap(Program.showing(5, 2));
		// Item 2 costs 15, 75 to 60; it leaves the lower row, and counter 14 takes the value 2, in
		// the save record as well.
		Program.waitFor(() -> GameState2.getCounter(2) == 60);
		assertEquals(2, Program.counter(14));
		assertEquals(2, Program.savedCounter(14));
		assertEquals(60, Program.savedCounter(2));
		assertTrue(GameState2.isCollected(0));
		assertEquals(null, Program.showing(5, 2));
	}

	@Test
	public void tooFewJewelsOpenScreen12WhoseBackReturnsToTheShop() {
		shop(10, 0);
		Program.tap(Program.showing(5, 2));
		// 10 jewels are short of its 15, so nothing is charged or collected.
		Program.waitState(12);
		assertEquals(10, Program.counter(2));
		assertFalse(GameState2.isCollected(0));
		Program.tap(Program.item(1, 24));
		Program.waitState(14);
	}

	@Test
	public void returningAnOwnedItemRefundsItsPrice() {
		shop(75, 0);
		Program.tap(Program.showing(5, 107));
		// Item 107 costs 25, and tapping it in the upper row gives all 25 back and empties the
		// slot.
		Program.waitFor(() -> GameState2.getCounter(2) == 50);
		Program.tap(Program.showing(4, 107));
		Program.waitFor(() -> GameState2.getCounter(2) == 75);
		assertEquals(-1, Program.counter(14));
		assertFalse(GameState2.isCollected(1));
		// The button 105 beside the owned slot does the same.
		Program.tap(Program.showing(5, 107));
		Program.waitFor(() -> GameState2.getCounter(2) == 50);
		Program.tap(Program.showing(4, 105));
		Program.waitFor(() -> GameState2.getCounter(2) == 75);
		assertEquals(-1, Program.savedCounter(14));
	}

	@Test
	public void itemsAboveThePlayersPointsAreLocked() {
		shop(75, 0);
		MenuItem locked = Program.showing(5, 5);
		assertFalse(locked.active);
		// The tap on the inactive item buys nothing: only item 2 is bought afterwards, and
		// collected entry 2 stays false.
		Program.tap(locked);
		Program.tap(Program.showing(5, 2));
		Program.waitFor(() -> GameState2.getCounter(2) == 60);
		assertFalse(GameState2.isCollected(2));
		// An item of two images, locked the same way, paints its first one.
		Program.run(() -> {
			// A locked item built with two image ids is painted with no assertion; the step only
			// has to complete.
			MenuItem twoImages = new MenuItem(0, 0, 5, 2, -1);
			twoImages.setActive(false);
			twoImages.paint(Image.createImage(240, 320).getGraphics());
		});
		// With points at ITEM_LEVELS[2], item 5 becomes active.
		shop(75, LevelConfig.ITEM_LEVELS[2]);
		assertTrue(Program.showing(5, 5).active);
	}

	@Test
	public void arrowsScrollTheShopRowBetweenItsEnds() {
		shop(75, 0);
		MenuItem previous = Program.item(1, 20);
		MenuItem next = Program.item(1, 21);
		assertFalse(previous.active);
		assertEquals(115, previous.getImageId(0));
		// Seven steps reach the end of the row, where next turns inactive and shows image 117 and
		// previous becomes active.
		for (int i = 0; i < 7; i++) {
			Program.tap(next);
			Program.waitFor(() -> !next.pressed);
		}
		Program.waitFor(() -> !next.active);
		assertEquals(117, next.getImageId(0));
		assertTrue(previous.active);
		// The row now ends with the last three items of the shop.
		assertTrue(Program.showing(5, 12) != null && Program.showing(5, 8) != null && Program.showing(5, 106) != null);
	}

	@Test
	public void detailsButtonOpensThePanelAndIsInactiveUntilItCloses() {
		shop(75, 0);
		MenuItem details = Program.showing(5, 99);
		Program.tap(details);
		Program.waitFor(MenuScreen2::isOpenForInput);
		// The details button stays inactive while its panel is open and turns active again once
		// fire has closed it.
		assertFalse(details.active);
		Program.fire();
		Program.waitFor(() -> !MenuScreen2.isOpen());
		assertTrue(details.active);
	}

	@Test
	public void exitGoesToTheMainMenuAndPlayIntoTheRound() {
		shop(75, 0);
		// Exit (item 23) leaves for the main menu; Play there returns to the shop, and the shop's
		// Play (item 19) starts a running round.
		Program.tap(Program.item(1, 23));
		Program.waitState(9);
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		Program.tap(Program.item(1, 19));
		Program.waitState(5);
		assertTrue(GameState.running);
	}
}
