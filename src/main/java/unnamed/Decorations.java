package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Jewels at the corners of picture 90 on the round's end, growing and shrinking through the
 * strip of ImageBank's bank 2.
 */
public final class Decorations {
	private static int frame;

	public static void paint(Graphics g) {
		Image[] strip = ImageBank.getImages(2);
		// With no strip, nothing paints and the frame does not advance.
		if (strip == null) {
			return;
		}
		// Over a strip of n images the frame runs 0 to 2n - 1 and the index folds back: with n 4,
		// frames 0 to 7 show 0, 1, 2, 3, 3, 2, 1, 0.
		frame = (frame + 1) % (strip.length << 1);
		Image image = strip[frame < strip.length ? frame : (strip.length << 1) - 1 - frame];
		int x = ResourceLoader.getCenteredX(90);
		int y = Layout.percent(26, Screen.getHeight());
		for (int corner = 0; corner < 4; corner++) {
			// Corners 0 to 3 are top-left, top-right, bottom-left and bottom-right, each jewel
			// centred on its corner.
			int cornerX = x + (corner % 2) * ResourceLoader.getImageWidth(90);
			int cornerY = y + (corner / 2) * ResourceLoader.getImageHeight(90);
			Screen.drawImage(g, image, cornerX, cornerY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
