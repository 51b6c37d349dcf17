package unnamed;

import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Boots the MIDlet once, headless in this JVM, and drives it through the canvas's handlers. */
final class Program {
	private static boolean booted;

	/**
	 * Synchronized and run once per JVM. All test classes share one MIDlet, so each test sets its
	 * own state through menu().
	 */
	static synchronized void boot() {
		if (!booted) {
			// An in-memory record store and a 240 by 320 device. Headless runs on its own thread
			// so boot can wait for the start screen.
			Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--quiet",
					"--rms", "memory", "--resizableDevice", "240", "320", "unnamed.GameMIDlet"}));
			// Daemon, so the host thread does not keep the JVM alive after the tests.
			host.setDaemon(true);
			host.start();
			waitFor(() -> Screen.canvas != null && ScreenBase.getState() == 22);
			booted = true;
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The check runs under the program's lock so it never sees a step half done. The sleep
			// stays outside so the program can go on.
			synchronized (Screen.lock) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, ending the loop.
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the step under the program's lock, as the canvas's own events do. */
	static void run(Runnable step) {
		synchronized (Screen.lock) {
			step.run();
		}
	}

	static MenuItem item(int list, int id) {
		MenuItem[] found = new MenuItem[1];
		run(() -> found[0] = AnimationPlayer.findById(MenuScreen.getItemList(list), id));
		return found[0];
	}

	/** Presses and releases the pointer on the item's centre. */
	static void tap(MenuItem item) {
		int x = item.getX() + item.getWidth() / 2;
		int y = item.getY() + item.getHeight() / 2;
		// Not wrapped in run(): per run's comment, the canvas's own events take the lock.
		Screen.canvas.pointerPressed(x, y);
		Screen.canvas.pointerReleased(x, y);
	}

	static void key(int gameAction) {
		Screen.canvas.keyPressed(Screen.canvas.getKeyCode(gameAction));
	}

	static void fire() {
		key(Canvas.FIRE);
	}

	/** The program as a player leaves it on the main menu, with the given jewels and lives. */
	static void menu(int jewels, int lives) {
		boot();
		run(() -> {
			// An open panel is closed first.
			if (MenuScreen2.isOpen()) {
				MenuScreen2.reset();
			}
			GameState.setRunning(false);
			GameState2.pauseGame();
			GameState2.setBoost(false, 0, 0);
			// Counters 8 to 13 hold the saved countdown; clearing them keeps a refill timer from
			// carrying over into the next test.
			for (int i = 8; i <= 13; i++) {
				GameState2.setCounterIfReady(i, 0, false);
			}
			GameState2.setCounterIfReady(2, jewels, false);
			GameState2.setCounterIfReady(3, lives, true);
			Navigator.inGame = true;
			// Item 14 acts as the back button and leads to the main menu, state 9.
			Navigator.onItemActivated(null, 14);
		});
		waitFor(() -> ScreenBase.getState() == 9);
		sleep(150);
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static int counter(int i) {
		int[] value = new int[1];
		run(() -> value[0] = GameState2.getCounter(i));
		return value[0];
	}

	static Vector list(int id) {
		return MenuScreen.getItemList(id);
	}

	/** The item of a shop list (4 the upper row, 5 the lower) that shows this image. */
	static MenuItem showing(int list, int imageId) {
		Vector items = list(list);
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			if (item.getImageId(0) == imageId) {
				return item;
			}
		}
		return null;
	}

	static void waitState(int state) {
		waitFor(() -> ScreenBase.getState() == state);
	}

	/** Writes value as counter i into the save record. */
	static void saveCounter(int i, int value) {
		run(() -> {
			try {
				java.io.DataInputStream in = Layout.openStore("jewels");
				byte[] bytes = new byte[in.available()];
				in.readFully(bytes);
				Layout.closeStore();
				// The record holds the records' ints, then the counters, 4 bytes each. With 3
				// records, counter 8 starts at byte 44.
				int at = (Navigator.getRecords().length + i) * 4;
				for (int b = 0; b < 4; b++) {
					// Big-endian, the order readInt uses in savedCounter.
					bytes[at + b] = (byte) (value >> (24 - 8 * b));
				}
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				out.write(bytes);
				Layout.writeStore("jewels", out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Counter i as the save record holds it. */
	static int savedCounter(int i) {
		int[] value = new int[1];
		run(() -> {
			try {
				java.io.DataInputStream in = Layout.openStore("jewels");
				in.skipBytes((Navigator.getRecords().length + i) * 4);
				value[0] = in.readInt();
				Layout.closeStore();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return value[0];
	}
}
