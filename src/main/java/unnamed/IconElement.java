/*
 * A row piece that draws one image, given by its id, sized by that image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** An image piece of a row. */
public final class IconElement extends RowElement {
	private final int imageId;

	public IconElement(int imageId) {
		this.imageId = imageId;
		// An image that fails to load leaves width and height at 0.
		width = ResourceLoader.getImageWidth(imageId);
		height = ResourceLoader.getImageHeight(imageId);
	}

	public void paint(Graphics g, int x, int y) {
		Screen.drawSprite(g, imageId, x, y, 0);
	}
}
