package unnamed;

import javax.microedition.media.Manager;

/**
 * The short sounds of events, played while the sound record is on, and the device level: at or
 * above levelLimit the extras (focus frames, image strips) are dropped.
 */
public final class GameClock {
	public static int levelLimit = 2;
	static int lastSound = -1;

	/** 0 with 2 MB of heap or more, 1 with 1 MB, 2 below that. */
	public static int getLevel() {
		long memory = Runtime.getRuntime().totalMemory();
		// 2 << 20 is 2 MB and 1 << 20 is 1 MB, compared against the heap the VM holds now.
		return memory >= 2 << 20 ? 0 : memory >= 1 << 20 ? 1 : 2;
	}

	public static void trigger(int sound, boolean loop) {
		// Record 0 at 0 means the sound is off; nothing plays and lastSound is kept.
		if (Navigator.getRecord(0) == 0) {
			return;
		}
		lastSound = sound;
		try {
			// Sound s plays note 48 + 4s for 80 ms at volume 60, so sound 3 is note 60. A failing
			// tone is ignored.
			Manager.playTone(48 + sound * 4, 80, 60);
		} catch (Exception e) {
		}
	}
}
