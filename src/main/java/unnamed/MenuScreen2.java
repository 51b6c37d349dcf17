/*
 * Runs one modal popup at a time through a static state machine: 0 closed, 1 fading in, 2 fade
 * finished but still sliding, 3 open for input, 4 closing. open builds the fade frames, fills
 * either a wrapped message with an optional icon and one button (type 0) or a four-button list in
 * MenuScreen list 3 (type 1), and starts a ScrollBar that slides the panel down from above the
 * screen. Each refreshItems call advances the fade and slide, reads the fire key and runs an
 * action requested through closeWith after a short delay. paint draws everything from the same
 * static fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 extends MenuScreen {
	private static boolean active = false;
	private static ScrollBar scroller;
	private static int scrollY;
	private static int scrollOffset;
	private static int screenType;
	private static int iconId;
	private static String title;
	private static Vector lines;
	private static TextFont font;
	private static MenuItem primaryItem;
	private static MenuItem returnItem;
	private static Image[] frames;
	private static int frameIndex;
	private static int frameAlpha;
	private static int pendingAction = -1;
	private static int actionDelay;
	private static boolean framesLoaded = false;
	private static int state = 0;

	/**
	 * Entering state 1 also turns on active; only close and reset turn it off.
	 */
	private static void setState(int s) {
		state = s;
		if (getState() == 1) {
			active = true;
		}
	}

	public static final boolean isOpen() {
		if (getState() != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isOpenForInput() {
		if (getState() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Accepted only in state 3. The action runs in refreshItems after its delay counts down, while
	 * the panel slides away in state 4.
	 */
	public static void closeWith(int action) {
		if (isOpenForInput() && getState() != 1) {
			setState(4);
			pendingAction = action;
			actionDelay = 5;
		}
	}

	/**
	 * Marks panel images 92 and 93 not loaded and empties list 3 through initLists(-2); the fade
	 * frames and returnItem are left untouched.
	 */
	public static void reset() {
		scroller = null;
		lines = null;
		primaryItem = null;
		ResourceLoader.setImageLoaded(92, false);
		ResourceLoader.setImageLoaded(93, false);
		MenuScreen.initLists(-2);
		active = false;
		setState(0);
		Screen.releaseMemory();
	}

	public static int getState() {
		return state;
	}

	public static void paint(Graphics g) {
		Image scrollContent = null;
		if (active) {
			switch (getState()) {
				case 1 :
				case 2 :
				case 3 :
				case 4 :
					if (frames != null && frames[frameIndex] != null) {
						Screen.drawImage(g, frames[frameIndex], 0, 0, 0);
					}
					break;
			}
			if (scroller != null) {
				// The panel top follows scrollY and both panel images are centered horizontally;
				// image 92 sits above image 93, overlapping it by 10% of 93's height, so with
				// heights 40 and 200 and scrollY 50 it is drawn at y 30.
				int scrollContentWidth = ResourceLoader.getImageWidth(93);
				scrollContent = ResourceLoader.getImage(93);
				int contentX = Screen.getWidth() - scrollContentWidth >> 1;
				int contentY = scrollY;
				Screen.drawImage(g, scrollContent, contentX, contentY, 0);
				int scrollFrameWidth = ResourceLoader.getImageWidth(92);
				Image scrollFrame = ResourceLoader.getImage(92);
				int frameX = Screen.getWidth() - scrollFrameWidth >> 1;
				int frameY = contentY - ResourceLoader.getImageHeight(92) + Layout.percent(10, ResourceLoader.getImageHeight(93));
				Screen.drawImage(g, scrollFrame, frameX, frameY, 0);
				MenuScreen.drawTitle(g, scrollY + (ResourceLoader.getImageHeight(76) >> 1), title);
				int contentVOffset;
				int contentHOffset;
				switch (screenType) {
					case 0 :
						// Content starts 23% down the panel. With an icon, text begins below it
						// plus a quarter line; without one, the first line sits (half the panel
						// height minus the text height) / 2 further down, e.g. 35 for a 200-pixel
						// panel and three 10-pixel lines.
						contentHOffset = scrollY + Layout.percent(23, ResourceLoader.getImageHeight(93));
						if (iconId != -1) {
							contentVOffset = ResourceLoader.getImageHeight(iconId) + (font.getHeight() >> 2);
							contentX = Screen.getWidth() - ResourceLoader.getImageWidth(iconId) >> 1;
							Screen.drawSprite(g, iconId, contentX, contentHOffset, 0);
						} else {
							contentVOffset = (ResourceLoader.getImageHeight(93) >> 1) - (lines.size() * font.getHeight());
							contentVOffset >>= 1;
						}
						contentVOffset += contentHOffset;
						if (lines != null) {
							for (int l = 0; l < lines.size(); l++) {
								String s = (String) lines.elementAt(l);
								contentX = Screen.getWidth() - font.stringWidth(s) >> 1;
								font.drawString(g, s, contentX, contentVOffset);
								contentVOffset += font.getHeight();
							}
						}
						if (primaryItem != null) {
							// The button is re-centered at 70% of the panel height on every paint
							// so it moves with the slide.
							contentHOffset = Layout.percent(70, ResourceLoader.getImageHeight(93));
							contentVOffset = scrollY + contentHOffset;
							primaryItem.setPosition(-2, contentVOffset);
							primaryItem.paint(g);
						}
						return;
					case 1 :
						contentHOffset = ResourceLoader.getImageWidth(80);
						int itemHeight = ResourceLoader.getImageHeight(80);
						// The list starts 12% down the panel, with image 80's width and height
						// passed as the item size.
						contentVOffset = scrollY + Layout.percent(12, ResourceLoader.getImageHeight(93));
						AnimationPlayer.paint(g, MenuScreen.getItemList(3), 2, -2, contentVOffset, contentHOffset, itemHeight, 0, 0);
						break;
				}
			}
		}
	}

	/**
	 * Also cancels any pending action and its delay, so an action from closeWith is dropped if
	 * this runs first.
	 */
	public static void releaseFrames() {
		pendingAction = -1;
		actionDelay = 0;
		framesLoaded = false;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				frames[i] = null;
			}
			frames = null;
			Screen.releaseMemory();
		}
	}

	// Builds full-screen black overlay frames with alpha rising by 25 per frame.
	public static void loadFrames(int maxAlpha) {
		// Does nothing while framesLoaded is set, so later maxAlpha values are ignored until
		// releaseFrames. One pixel buffer is refilled per frame with black at that frame's alpha
		// in the top byte.
		int[] pixels = null;
		if (!framesLoaded) {
			pixels = new int[Screen.getWidth() * Screen.getHeight()];
			frameIndex = frameAlpha = 0;
			// Frame count is maxAlpha/25; open passes 186, giving 7 frames with alpha 0, 25, 50,
			// ..., 150.
			frames = new Image[maxAlpha / 25];
			for (int index = 0; index < frames.length; index++) {
				for (int px = 0; px < pixels.length; px++) {
					pixels[px] = frameAlpha << 24;
				}
				frames[index] = Image.createRGBImage(pixels, Screen.getWidth(), Screen.getHeight(), true);
				frameAlpha += 25;
			}
			framesLoaded = true;
		}
	}

	public static void refreshItems() {
		// After closeWith sets the delay to 5, five calls count it down and the sixth runs the
		// action once; input is disabled before any code is matched. Codes 8 to 11 are the item
		// ids of the type 1 list.
		if (actionDelay > 0) {
			actionDelay--;
		} else {
			if (pendingAction != -1) {
				Screen.setInputEnabled(false);
				switch (pendingAction) {
					case 8 :
						ScreenBase.changeState(5);
						GameState.setPopupVisible(false);
						GameState.setRunning(true);
						break;
					case 10 :
						GameState2.pauseGame();
						Navigator.returnToMenu();
						break;
					case 9 :
						GameState.restart();
						ScreenBase.changeState(5);
						break;
					case 11 :
						GameState2.pauseGame();
						GameState.resetProgress();
						ScreenBase.changeState(9);
						break;
				}
				pendingAction = -1;
			}
		}
		if (active) {
			switch (getState()) {
				// Fade and slide advance independently: whichever of state 1 or 2 is current moves
				// to 3 once the scroller is done, and closing ends at the first of the fade
				// reaching frame 0 or the scroller finishing. The scroller takes two steps per
				// call while opening and three while closing.
				case 1 :
					frameIndex++;
					if (frameIndex >= frames.length - 1) {
						setState(2);
					}
					break;
				case 4 :
					frameIndex--;
					if (frameIndex <= 0) {
						close();
					}
					break;
			}
			switch (getState()) {
				case 1 :
				case 2 :
					scrollY = scroller.nextPosition();
					scrollY = scroller.nextPosition();
					if (scroller.isDone()) {
						setState(3);
						scroller.setEnabled(false);
					}
					break;
				case 4 :
					scrollY = scroller.nextPosition();
					scrollY = scroller.nextPosition();
					scrollY = scroller.nextPosition();
					if (scroller.isDone()) {
						close();
					}
					break;
			}
			switch (screenType) {
				case 0 :
					if (isOpenForInput()) {
						int key = Screen.getKeyState();
						switch (Screen.toGameAction(key)) {
							// Game action 16 presses and activates the button, sending its itemId
							// 15 to Navigator, then clears the keys.
							case 16 :
								if (primaryItem != null) {
									primaryItem.setPressed(true);
									primaryItem.activate();
								}
								Screen.clearKeys();
								break;
						}
					}
					break;
			}
		}
	}

	/**
	 * Pointer input reaches only the type 0 button and only in state 3; a press completed on it
	 * activates it at once.
	 */
	public static void handlePointer(int pointerEvent, int x, int y) {
		if (isOpenForInput()) {
			switch (screenType) {
				case 0 :
					if (active && getState() != 4) {
						if (primaryItem != null && primaryItem.hasImages) {
							primaryItem.handlePointer(pointerEvent, x, y);
							if (primaryItem.pressed) {
								primaryItem.activate();
							}
						}
						return;
					}
					return;
			}
		}
	}

	private static void close() {
		setState(0);
		active = false;
		reset();
		if (returnItem != null) {
			returnItem.setActive( true);
		}
	}

	/**
	 * The item is made inactive, which also sets its inactive state, until close re-enables it.
	 */
	public static void openWithReturn(int type, int id, String message, String heading, MenuItem item) {
		if (item != null) {
			returnItem = item;
			item.setActive( false);
		}
		open(type, id, message, heading);
	}

	/**
	 * getImage is called for 92 and 93 with its results discarded before their sizes are read. The
	 * panel starts one screen height above the top, and the scroller's first argument is the
	 * centered resting y, e.g. (320 - 200) / 2 = 60 on a 320-pixel screen. setState(1) comes last,
	 * so active is set only after everything paint needs exists.
	 */
	public static void open(int type, int id, String message, String heading) {
		int panelWidth;
		loadFrames(186);
		screenType = type;
		title = heading;
		ResourceLoader.getImage(92);
		ResourceLoader.getImage(93);
		panelWidth = ResourceLoader.getImageWidth(93);
		scrollY = -Screen.getHeight();
		switch (screenType) {
			case 0 :
				lines = new Vector();
				iconId = id;
				font = TextFont.get(2);
				Layout.wrapText(lines, font, message, Layout.percent(80, panelWidth));
				primaryItem = new MenuItem(0, 0, 80, -1, -1, 15, TextFont.get(0), 16);
				primaryItem.outlined = true;
				break;
			case 1 :
				MenuScreen.initLists(3);
				TextFont listFont = TextFont.get(0);
				MenuScreen.addItemTo(new MenuItem(0, 0, 80, -1, -1, 8, listFont, 16), 3);
				MenuScreen.addItemTo(new MenuItem(0, 0, 80, -1, -1, 9, listFont, 17), 3);
				MenuScreen.addItemTo(new MenuItem(0, 0, 80, -1, -1, 11, listFont, 10), 3);
				MenuScreen.addItemTo(new MenuItem(0, 0, 80, -1, -1, 10, listFont, 18), 3);
				AnimationPlayer.layoutItems(MenuScreen.getItemList(3), 0);
				break;
		}
		scroller = new ScrollBar();
		int scrollMax = ResourceLoader.getImageHeight(93);
		scrollOffset = Screen.getHeight() - scrollMax >> 1;
		scroller.start(scrollOffset, scrollMax << 2);
		frameIndex = 0;
		setState(1);
	}
}
