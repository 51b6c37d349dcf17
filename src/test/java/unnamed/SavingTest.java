/*
 * Checks what the save record brings back when the same MIDlet object is destroyed and started
 * again, what a record too short to read leads to, and which image banks the start loads.
 * restart() is the shared step and waits for state 22, the options screen the program opens on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The save record across a restart, and the image banks loaded at the start. */
public class SavingTest {
	private static void restart() {
		GameMIDlet midlet = (GameMIDlet) Screen.midlet;
		midlet.destroyApp(true);
		midlet.startApp();
		Program.waitState(22);
	}

	@Test
	public void aRestartKeepsJewelsLivesOwnedItemsLevelAndSound() {
		Program.menu(75, 4);
		Program.run(() -> {
			Navigator.setRecord(0, 0);
			GameState2.setCounterIfReady(1, 2, true);
		});
		Program.tap(Program.item(1, 0));
		Program.waitState(14);
		// Element 1 of the shop's lower row costs 15 jewels, 75 to 60, and puts 2 into counter 14.
		MenuItem ruby = (MenuItem) Program.list(5).elementAt(1);
		Program.tap(ruby);
		Program.waitFor(() -> GameState2.getCounter(2) == 60);
		restart();
		assertEquals(60, Program.counter(2));
		// Lives read 3 because Play spent one; level counter 2 comes back as level 3, and record 0
		// keeps the sound off.
		assertEquals(3, Program.counter(3));
		assertEquals(2, Program.counter(14));
		assertTrue(GameState2.isCollected(0));
		assertEquals(3, GameState.getLevel());
		assertEquals(0, Navigator.getRecord(0));
	}

	@Test
	public void aBrokenRecordStartsFreshAndIsWrittenAnew() throws Exception {
		Program.menu(20, 1);
		GameMIDlet midlet = (GameMIDlet) Screen.midlet;
		midlet.destroyApp(true);
		Program.run(() -> {
			try {
				ByteArrayOutputStream broken = new ByteArrayOutputStream();
				// Three bytes are too few for even one four-byte counter.
				broken.write(new byte[] {0, 0, 0});
				Layout.writeStore("jewels", broken);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		midlet.startApp();
		Program.waitState(22);
		// The defaults come back, 75 jewels, 4 lives, an empty slot and sound on, and the saved
		// jewels show the record was written again.
		assertEquals(75, Program.counter(2));
		assertEquals(4, Program.counter(3));
		assertEquals(-1, Program.counter(14));
		assertEquals(75, Program.savedCounter(2));
		assertEquals(1, Navigator.getRecord(0));
	}

	@Test
	public void banksHoldStripsGrowingTwoPixelsAndGroupsTheirImages() {
		Program.boot();
		Image[] strip = ImageBank.getImages(2);
		Image base = ResourceLoader.getImage(ResourceIndex.resolve((byte) 2));
		assertEquals(4, strip.length);
		for (int s = 0; s < strip.length; s++) {
			// Strip s is 2 * s pixels wider and taller than the base image: the fourth, s = 3,
			// adds 6.
			assertEquals(base.getWidth() + 2 * s, strip[s].getWidth());
			assertEquals(base.getHeight() + 2 * s, strip[s].getHeight());
		}
		Image[] gems = ImageBank.getImages(24);
		assertEquals(8, gems.length);
		assertEquals(ResourceLoader.getImage(107), gems[1]);
		// At or above the level limit the strips are not loaded; the groups always are.
		GameMIDlet midlet = (GameMIDlet) Screen.midlet;
		midlet.destroyApp(true);
		// Destroying the MIDlet drops the banks.
		assertNull(ImageBank.getImages(24));
		GameClock.levelLimit = 0;
		// The finally block sets levelLimit to 2 and restarts even when a check fails, and the
		// last check shows the strips loaded again for the tests after it.
		try {
			midlet.startApp();
			Program.waitState(22);
			assertNull(ImageBank.getImages(2));
			assertNotNull(ImageBank.getImages(24));
		} finally {
			GameClock.levelLimit = 2;
			restart();
		}
		assertNotNull(ImageBank.getImages(2));
	}
}
