package unnamed;

/**
 * The last pointer event of the canvas: state 1 pressed, 2 dragged, 3 released, 0 none yet.
 */
public final class Pointer {
	private static int state;
	private static int y;

	/**
	 * Only the y of the event is kept.
	 */
	static void set(int newState, int newY) {
		state = newState;
		y = newY;
	}

	public static int getState() {
		return state;
	}

	public static boolean isPressed() {
		return state == 1;
	}

	public static boolean isReleased() {
		return state == 3;
	}

	public static int getY() {
		return y;
	}
}
