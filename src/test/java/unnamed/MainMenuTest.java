/*
 * Drives the headless program from its options screen into the main menu and through the menu's
 * links, checking states, saved records, sound, painted life icons and help scrolling. Each test
 * first puts the single booted program in a known place with Program.boot or Program.menu. It then
 * acts through the canvas's pointer and key handlers and polls with Program.waitFor until the
 * expected state number appears. Reflection reads MenuScreen's private static scroll fields, and
 * lifeIconColor samples one painted pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start, the options, the main menu and its HUD, the info panel, help and collected items. */
public class MainMenuTest {
	@Test
	public void startShowsOptionsAndAChoiceOpensTheMainMenu() {
		Program.boot();
		Program.run(() -> ScreenBase.changeState(22));
		// Element 3 of list 1 on the options screen turns the sound off, which shows as record 0
		// becoming 0.
		MenuItem soundOff = (MenuItem) Program.list(1).elementAt(3);
		Program.tap(soundOff);
		Program.waitState(9);
		assertEquals(0, Navigator.getRecord(0));
		assertNotNull(Program.item(1, 0));
		assertNotNull(Program.item(1, 1));
		// With the sound off a press plays nothing.
		GameClock.lastSound = -1;
		Program.run(() -> GameClock.trigger(5, false));
		assertEquals(-1, GameClock.lastSound);

		Program.run(() -> ScreenBase.changeState(22));
		// Fire on the options screen keeps the sound on this time: record 0 becomes 1, and the
		// same press then plays sound 5.
		Program.fire();
		Program.waitState(9);
		assertEquals(1, Navigator.getRecord(0));
		Program.run(() -> GameClock.trigger(5, false));
		assertEquals(5, GameClock.lastSound);
	}

	@Test
	public void hudShowsOneIconForEachLife() {
		Program.menu(75, 4);
		assertEquals(0xE63C3C, lifeIconColor(3));
		Program.menu(75, 2);
		assertEquals(0xE63C3C, lifeIconColor(1));
		assertEquals(0x787878, lifeIconColor(3));
	}

	/**
	 * Paints one frame into a 240 by 320 image, the device size, and reads the pixel at the centre
	 * of the n-th 16-pixel life cell. For n = 3 that is left + 56, and 8 below the top at 18
	 * percent of image 78's height. The mask drops the alpha byte so the colour compares with
	 * 0xE63C3C for a held life and 0x787878 for an empty one.
	 */
	private static int lifeIconColor(int n) {
		Image image = Image.createImage(240, 320);
		Program.run(() -> ScreenBase.paintScreen(image.getGraphics()));
		int left = MenuScreen.measureRows(0)[0];
		int top = Layout.percent(18, ResourceLoader.getImageHeight(78));
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, left + n * 16 + 8, top + 8, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void progressLabelOpensTheInfoPanelAndOkClosesIt() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 31));
		Program.waitFor(MenuScreen2::isOpenForInput);
		assertEquals(3, MenuScreen2.getState());
		Program.fire();
		Program.waitFor(() -> MenuScreen2.getState() == 4);
		// Waiting for input to be enabled again, not only for the panel to close, makes sure the
		// menu is taking input before the next tap.
		Program.waitFor(() -> !MenuScreen2.isOpen() && ScreenBase.isInputEnabled());
		Program.tap(Program.item(1, 6));
		Program.waitState(20);
	}

	@Test
	public void helpPagesFollowEachOtherBackToTheMainMenu() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 4));
		int[] pages = {16, 17, 18, 19, 9};
		for (int i = 0; i < pages.length; i++) {
			Program.waitState(pages[i]);
			if (i < 4) {
				// Element 2 of list 1 turns each help page; the last entry, state 9, is only
				// waited for.
				Program.tap((MenuItem) Program.list(1).elementAt(2));
			}
		}
	}

	@Test
	public void helpPageScrollsNeverPastItsTopOrBottom() throws Exception {
		Program.menu(75, 4);
		Program.run(() -> ScreenBase.changeState(17));
		Program.run(() -> ScreenBase.paintScreen(Image.createImage(240, 320).getGraphics()));
		int bottom = Layout.percent(86, 320) - Layout.percent(25, ResourceLoader.getImageHeight(79));
		// The lowest offset puts the page's bottom on the visible bottom: the bottom edge, minus
		// page image 1's height, minus pageTop. It is negative because the page is taller than the
		// view.
		int lowest = bottom - ((Image[]) field("pageImages"))[1].getHeight() - (Integer) field("pageTop");
		assertTrue(lowest < 0);
		// Dragging up stops with the page's bottom on the visible bottom.
		// The loop samples the pointer: a drag moves the page from where a tick saw it last.
		Screen.canvas.pointerPressed(100, 250);
		// The 150 ms pause lets a tick see the press before the drag; the 230-pixel drag upward
		// overshoots and is clamped to lowest.
		Program.sleep(150);
		Screen.canvas.pointerDragged(100, 20);
		Program.waitFor(() -> scrollOffset() == lowest);
		Screen.canvas.pointerDragged(100, 0);
		// A further drag and a 200 ms wait show the offset stays at lowest.
		Program.sleep(200);
		assertEquals(lowest, scrollOffset());
		// Dragging down stops at the top.
		Screen.canvas.pointerDragged(100, 260);
		Program.waitFor(() -> scrollOffset() == 0);
		// The keys move two lines at a time, within the same ends.
		Program.key(Canvas.DOWN);
		// One DOWN moves two small-font lines, or only to lowest if that is nearer.
		Program.waitFor(() -> scrollOffset() == Math.max(lowest, -2 * TextFont.get(2).getHeight()));
		// Three UP presses, 60 ms apart, go past the top, which clamps to 0.
		for (int i = 0; i < 3; i++) {
			Program.key(Canvas.UP);
			Program.sleep(60);
		}
		Program.waitFor(() -> scrollOffset() == 0);
	}

	/**
	 * get(null) reads a static field, and each field read here is static state of MenuScreen.
	 */
	private static Object field(String name) throws Exception {
		java.lang.reflect.Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Wraps the checked reflection exceptions so the offset can be read inside a BooleanSupplier
	 * lambda.
	 */
	private static int scrollOffset() {
		try {
			return (Integer) field("scrollOffset");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void collectedItemsReturnToTheMainMenu() {
		Program.menu(75, 4);
		Program.tap(Program.item(1, 6));
		Program.waitState(20);
		Program.tap(Program.item(1, 14));
		Program.waitState(9);
	}

	@Test
	public void directionKeysMoveTheFocusAlongTheLinksAndFireActivates() {
		Program.menu(75, 4);
		Program.run(() -> ScreenBase.changeState(14));
		MenuItem exit = Program.item(1, 23);
		// The first DOWN outlines the exit item and the second moves the outline to its downItem.
		// UP brings it back, so fire then activates exit and returns to the main menu.
		Program.key(Canvas.DOWN);
		Program.waitFor(() -> exit.outlined);
		Program.key(Canvas.DOWN);
		Program.waitFor(() -> !exit.outlined && exit.downItem.outlined);
		Program.key(Canvas.UP);
		Program.waitFor(() -> exit.outlined);
		Program.fire();
		Program.waitState(9);
	}
}
