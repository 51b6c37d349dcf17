package unnamed;

/**
 * Two kinds of motion. A slide, ScrollBar() with start(target, distance), steps from
 * target - distance to target, and after setEnabled(false) steps back out. A swing,
 * ScrollBar(range) with start(v) and tick(), moves value back and forth between -range and range.
 */
public final class ScrollBar {
	public int value;
	private int range;
	private int speed;
	private int target;
	private int distance;
	private int position;
	private boolean enabled = true;

	public ScrollBar() {
	}

	public ScrollBar(int range) {
		this.range = range;
	}

	public void start(int target, int distance) {
		this.target = target;
		this.distance = distance;
		position = target - distance;
		// start always re-enables the slide, so it steps in again.
		enabled = true;
	}

	/** One step of a sixteenth of the distance, in, or out after setEnabled(false). */
	public int nextPosition() {
		// A sixteenth of the distance, at least 1: a distance of 160 moves 10 a step and arrives
		// in 16 steps.
		int step = distance >> 4 > 0 ? distance >> 4 : 1;
		if (enabled) {
			// Clamped so the slide lands exactly on its end and isDone can become true.
			position = position + step > target ? target : position + step;
		} else {
			position = position - step < target - distance ? target - distance : position - step;
		}
		return position;
	}

	public boolean isDone() {
		return position == (enabled ? target : target - distance);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void start(int v) {
		value = v;
		// An eighth of the range a tick: range 40 moves 5. A range under 8 gives speed 0, so the
		// value never moves.
		speed = range >> 3;
	}

	public void tick() {
		value += speed;
		if (value >= range || value <= -range) {
			// The value is held at the edge, and the direction reverses.
			value = value > 0 ? range : -range;
			speed = -speed;
		}
	}
}
