package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen state: building each screen, painting it, and the loop's tick that runs its input,
 * timers and the round's time.
 */
public class ScreenBase {
	private static int state;
	private static int selectedIndex;
	private static int pendingAction;

	/** Drops the old lists and builds screen n; the help pages 16 to 19 also lay out their page. */
	public static void changeState(int n) {
		// The old lists go before the state changes, so buildScreen builds for the new n.
		MenuScreen.initLists(-1);
		state = n;
		MenuScreen.buildScreen();
		if (n >= 16 && n <= 19) {
			MenuScreen.selectScreen(n);
		}
		// Input is enabled again on every screen change.
		Screen.setInputEnabled(true);
	}

	public static int getState() {
		return state;
	}

	public static boolean hasPointer() {
		return Screen.canvas.hasPointerEvents();
	}

	public static boolean isInputEnabled() {
		return Screen.inputEnabled;
	}

	public static boolean isCompactLayout() {
		return Screen.isWideScreen();
	}

	public static void paintBackground(Graphics g) {
		g.setColor(0xF4D9A0);
		g.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
	}

	/** The option chosen on screen 22, applied by the loop with pending action 1. */
	public static void selectIndex(int index) {
		selectedIndex = index;
	}

	public static void setPendingAction(int action) {
		pendingAction = action;
	}

	static void paintScreen(Graphics g) {
		MenuScreen.paintContent(g);
		// The score is shown on every screen except 10, 22 and the help pages.
		if (state != 10 && state != 22 && (state < 16 || state > 19)) {
			MenuScreen.paintScore(g);
		}
		switch (state) {
			case 9 :
				MenuScreen.paintMain(g);
				break;
			case 10 :
				MenuScreen.paintRoundEnd(g);
				break;
			case 11 :
				MenuScreen.paintNoLives(g);
				break;
			case 12 :
				MenuScreen.paintNoJewels(g);
				break;
			case 13 :
				MenuScreen.paintResults(g);
				break;
			case 14 :
				GameState2.drawPanel(g, 1);
				break;
			case 15 :
				MenuScreen.paintRoundGoal(g);
				break;
			case 16 :
			case 17 :
			case 18 :
			case 19 :
				// The page paints its own items.
				MenuScreen.paintScrollableContent(g);
				break;
			case 20 :
				MenuScreen.paintCollected(g);
				break;
			case 21 :
				MenuScreen.paintLevelUp(g);
				break;
			case 23 :
				MenuScreen.paintRefill(g);
				break;
		}
		if (state < 16 || state > 19) {
			AnimationPlayer.paint(g, MenuScreen.getItemList(1), -1, -1, -1, -1, -1, 0, 0);
		}
		MenuScreen.paintOverlay(g);
		// Layer 2 of the panel goes over the items and the overlay, and MenuScreen2 paints last so
		// it stays on top.
		if (state == 14) {
			GameState2.drawPanel(g, 2);
		}
		MenuScreen2.paint(g);
	}

	static void tick() {
		GameState2.relink();
		MenuScreen.refreshItems();
		MenuScreen2.refreshItems();
		if (!MenuScreen2.isOpen()) {
			// Input held off for the panel's action comes back once the panel has closed.
			Screen.setInputEnabled(true);
		}
		MenuScreen.updateScroll();
		MenuScreen.advanceScroll();
		MenuItem.pulseColor();
		GameState2.updateClock();
		// pendingAction is cleared before changeState, so the option is applied once.
		if (pendingAction == 1) {
			// Option 0 turns the sound on, option 1 off.
			pendingAction = 0;
			Navigator.setRecord(0, selectedIndex == 0 ? 1 : 0);
			GameState2.saveState();
			Navigator.inGame = true;
			changeState(9);
		}
		// The time runs down one tick per loop only while the round runs and no pause key came; at
		// 0 the round ends on screen 10.
		if (state == 5 && GameState.running) {
			int key = Screen.getKeyState();
			// The fire key or a soft key (a negative code with no game action) pauses the round.
			if (Screen.toGameAction(key) == 16 || key < 0 && Screen.toGameAction(key) == 0) {
				GameState.setRunning(false);
				GameState.setPopupVisible(true);
				MenuScreen2.open(1, -1, null, null);
			} else if (--GameState.timeLeft <= 0) {
				GameState.end();
				changeState(10);
			}
		}
		// Keys are cleared every tick, so a key not used in this tick is lost.
		Screen.clearKeys();
	}
}
