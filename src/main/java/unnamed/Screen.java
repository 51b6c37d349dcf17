package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The static face of the full-screen canvas: its size and kind, drawing helpers, the key state
 * and the loop thread. Events, ticks and paints run one at a time under lock.
 */
public final class Screen {
	/**
	 * Events, ticks and paints all take this lock, so they never overlap.
	 */
	static final Object lock = new Object();
	static View canvas;
	static MIDlet midlet;
	static boolean inputEnabled;
	private static Thread loop;
	private static int keyState;
	private static int clipX, clipY, clipWidth, clipHeight;

	static void show(MIDlet owner) {
		midlet = owner;
		// The canvas is made once and reused after destroyApp.
		if (canvas == null) {
			canvas = new View();
		}
		// Setting the canvas that is already shown would hide it first, and hideNotify saves.
		if (Display.getDisplay(owner).getCurrent() != canvas) {
			Display.getDisplay(owner).setCurrent(canvas);
		}
	}

	static void startLoop() {
		// Each start makes a new thread; an older thread exits once it sees loop is no longer
		// itself.
		loop = new Thread(canvas);
		loop.start();
	}

	static void stopLoop() {
		// There is no join here; the thread ends at its next check.
		loop = null;
	}

	public static int getWidth() {
		return canvas.getWidth();
	}

	public static int getHeight() {
		return canvas.getHeight();
	}

	public static boolean isSmall() {
		return getHeight() < 260;
	}

	public static boolean isMinimal() {
		return getWidth() < 160;
	}

	public static boolean isWideScreen() {
		// Wide means strictly wider than tall, while landscape also counts a square screen.
		return getWidth() > getHeight();
	}

	public static boolean isLandscape() {
		return getWidth() >= getHeight();
	}

	public static void drawSprite(Graphics g, int id, int x, int y, int anchor) {
		drawImage(g, ResourceLoader.getImage(id), x, y, anchor);
	}

	/** Anchor 0 is the top-left corner; a null Graphics or image draws nothing. */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (g != null && image != null) {
			g.drawImage(image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}

	/**
	 * Only one clip is saved, so a second save overwrites the first.
	 */
	public static void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** A copy of image at width x height, by nearest pixel, keeping its transparency. */
	public static Image scaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Nearest pixel: halving a 40-wide image reads source columns 0, 2, 4 and so on.
				pixels[y * width + x] = source[y * sourceHeight / height * sourceWidth + x * sourceWidth / width];
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	/** The key pressed since the last tick, or 0. */
	public static int getKeyState() {
		// Only the last key is held: a later press overwrites it, and each tick clears it.
		return keyState;
	}

	/** The game action of a key as a bit: 1 up, 2 down, 4 left, 8 right, 16 fire; else 0. */
	public static int toGameAction(int key) {
		if (key == 0) {
			return 0;
		}
		try {
			// getGameAction throws on an invalid key code, which gives 0 here, like the other game
			// actions.
			switch (canvas.getGameAction(key)) {
				case Canvas.UP :
					return 1;
				case Canvas.DOWN :
					return 2;
				case Canvas.LEFT :
					return 4;
				case Canvas.RIGHT :
					return 8;
				case Canvas.FIRE :
					return 16;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	public static void clearKeys() {
		keyState = 0;
	}

	public static void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
	}

	public static void releaseMemory() {
		System.gc();
	}

	/** The application property Entry-n, a link for openEntry; null when none is set. */
	public static String getEntry(int n) {
		// show must have set midlet before this is called.
		return midlet.getAppProperty("Entry-" + n);
	}

	public static void openEntry(String url) {
		try {
			if (url != null) {
				// Any failure of the request is ignored.
				midlet.platformRequest(url);
			}
		} catch (Exception e) {
		}
	}

	static final class View extends Canvas implements Runnable {
		View() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			synchronized (lock) {
				// Nothing is painted once destroyApp has released the screen's lists.
				if (MenuScreen.getItemList(1) != null) {
					ScreenBase.paintScreen(g);
				}
			}
		}

		protected void pointerPressed(int x, int y) {
			pointer(1, x, y);
		}

		protected void pointerDragged(int x, int y) {
			pointer(2, x, y);
		}

		protected void pointerReleased(int x, int y) {
			pointer(3, x, y);
		}

		private void pointer(int type, int x, int y) {
			synchronized (lock) {
				Pointer.set(type, y);
				MenuScreen.dispatchTouch(x, y, type);
			}
		}

		protected void keyPressed(int key) {
			synchronized (lock) {
				// Only presses are recorded, not releases or repeats.
				keyState = key;
			}
		}

		protected void hideNotify() {
			synchronized (lock) {
				GameState2.applyModeChange();
			}
		}

		/** The loop, about 20 ticks a second, each followed by a repaint. */
		public void run() {
			Thread self = Thread.currentThread();
			while (true) {
				synchronized (lock) {
					// Checked under the lock, so a tick in progress finishes before the thread
					// stops.
					if (loop != self) {
						return;
					}
					ScreenBase.tick();
				}
				// These run outside the lock: paint takes the lock itself, and serviceRepaints
				// waits for paint to finish.
				repaint();
				serviceRepaints();
				try {
					// The sleep comes after the work, so a tick lasts 50 ms plus the tick and the
					// paint.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
