package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the canvas, loads the save and the image banks, shows the options screen 22
 * and runs the loop.
 */
public final class GameMIDlet extends MIDlet {
	private boolean started;

	protected void startApp() {
		// startApp can run again after pauseApp; started keeps the setup to the first call, while
		// the loop restarts on every call.
		synchronized (Screen.lock) {
			if (!started) {
				started = true;
				Navigator.inGame = false;
				Screen.show(this);
				GameState2.initGame();
				ImageBank.loadImages(4);
				ScreenBase.changeState(22);
			}
		}
		Screen.startLoop();
	}

	protected void pauseApp() {
		// The loop thread exits at its next check under the lock.
		Screen.stopLoop();
		synchronized (Screen.lock) {
			GameState2.applyModeChange();
		}
	}

	protected void destroyApp(boolean unconditional) {
		Screen.stopLoop();
		synchronized (Screen.lock) {
			// applyModeChange saves the record, with a running refill timer in it.
			GameState2.applyModeChange();
			MenuScreen.clearAll();
			GameState2.releaseGame();
			ImageBank.releaseImages();
			// Clearing started lets a later startApp build everything again.
			started = false;
		}
	}
}
