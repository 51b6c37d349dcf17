/*
 * Keeps static arrays of game images keyed by small integer type codes, filled by loadImages and
 * dropped by releaseImages. When GameClock's level is below levelLimit, loadImages builds eighteen
 * of them as strips of size-stepped copies of one resource each, and the other nine are always
 * loaded as whole groups of images found by a group bit. getImages maps a code back to its array.
 * releaseImages applies the same level check, empties each array's slots, nulls the field and then
 * calls Screen.releaseMemory once.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBank {
	private static Image[] cursorImages;
	private static Image[] buttonImages;
	private static Image[] iconImages;
	private static Image[] fontImages;
	private static Image[] tileImages;
	private static Image[] frameImages;
	private static Image[] bulletImages;
	private static Image[] enemyImages;
	private static Image[] explosionImages;
	private static Image[] playerImages;
	private static Image[] powerupImages;
	private static Image[] shieldImages;
	private static Image[] laserImages;
	private static Image[] turretImages;
	private static Image[] bossImages;
	private static Image[] hudImages;
	private static Image[] menuImages;
	private static Image[] titleImages;
	private static Image[] logoImages;
	private static Image[] backgroundImages;
	private static Image[] dialogImages;
	private static Image[] scrollImages;
	private static Image[] cardImages;
	private static Image[] gemImages;
	private static Image[] bannerImages;
	private static Image[] smokeImages;
	private static Image[] coinImages;

	/**
	 * Codes 0 to 27 map to one array each, except 15, which like any other unmatched code falls
	 * through to null. A mapped code also yields null before loadImages, after releaseImages, when
	 * its strip resource was missing, or when its group failed to load.
	 */
	public static Image[] getImages(int index) {
		switch (index) {
			case 12 :
				return laserImages;
			case 10 :
				return powerupImages;
			case 20 :
				return backgroundImages;
			case 11 :
				return shieldImages;
			case 6 :
				return bulletImages;
			case 5 :
				return frameImages;
			case 7 :
				return enemyImages;
			case 9 :
				return explosionImages;
			case 3 :
				return tileImages;
			case 4 :
				return fontImages;
			case 16 :
				return menuImages;
			case 1 :
				return buttonImages;
			case 8 :
				return playerImages;
			case 2 :
				return iconImages;
			case 0 :
				return cursorImages;
			case 17 :
				return hudImages;
			case 21 :
				return bannerImages;
			case 25 :
				return cardImages;
			case 24 :
				return gemImages;
			case 27 :
				return coinImages;
			case 14 :
				return turretImages;
			case 13 :
				return bossImages;
			case 26 :
				return smokeImages;
			case 18 :
				return titleImages;
			case 19 :
				return logoImages;
			case 23 :
				return scrollImages;
			case 22 :
				return dialogImages;
		}
		return null;
	}

	/**
	 * colorDepth is only the number of scaled copies per strip, so 3 gives every strip three
	 * images; it does not affect the grouped images.
	 */
	public static void loadImages(int colorDepth) {
		// Strips are rebuilt only below the level limit; otherwise those eighteen fields keep
		// whatever they held before.
		if (GameClock.getLevel() < GameClock.levelLimit) {
			cursorImages = loadImageStrip(ResourceIndex.resolve((byte) 0), colorDepth);
			buttonImages = loadImageStrip(ResourceIndex.resolve((byte) 1), colorDepth);
			iconImages = loadImageStrip(ResourceIndex.resolve((byte) 2), colorDepth);
			fontImages = loadImageStrip(ResourceIndex.resolve((byte) 4), colorDepth);
			tileImages = loadImageStrip(ResourceIndex.resolve((byte) 3), colorDepth);
			frameImages = loadImageStrip(ResourceIndex.resolve((byte) 5), colorDepth);
			bulletImages = loadImageStrip(ResourceIndex.resolve((byte) 6), colorDepth);
			enemyImages = loadImageStrip(ResourceIndex.resolve((byte) 7), colorDepth);
			explosionImages = loadImageStrip(ResourceIndex.resolve((byte) 9), colorDepth);
			playerImages = loadImageStrip(ResourceIndex.resolve((byte) 8), colorDepth);
			powerupImages = loadImageStrip(ResourceIndex.resolve((byte) 10), colorDepth);
			shieldImages = loadImageStrip(ResourceIndex.resolve((byte) 11), colorDepth);
			laserImages = loadImageStrip(ResourceIndex.resolve((byte) 12), colorDepth);
			turretImages = loadImageStrip(ResourceIndex.resolve((byte) 14), colorDepth);
			bossImages = loadImageStrip(ResourceIndex.resolve((byte) 13), colorDepth);
			hudImages = loadImageStrip(ResourceIndex.resolve((byte) 17), colorDepth);
			backgroundImages = loadImageStrip(ResourceIndex.resolve((byte) 20), colorDepth);
			menuImages = loadImageStrip(ResourceIndex.resolve((byte) 16), colorDepth);
		}

		// Grouped images are reloaded on every call, whatever the level.
		titleImages = loadImagesByType((byte) 18);
		logoImages = loadImagesByType((byte) 19);
		smokeImages = loadImagesByType((byte) 26);
		dialogImages = loadImagesByType((byte) 22);
		scrollImages = loadImagesByType((byte) 23);
		cardImages = loadImagesByType((byte) 25);
		gemImages = loadImagesByType((byte) 24);
		bannerImages = loadImagesByType((byte) 21);
		coinImages = loadImagesByType((byte) 27);
	}

	public static void releaseImages() {
		// The strip fields are cleared under the same level check as in loadImages; each array's
		// slots are emptied before the field is nulled, so the images stop being reachable through
		// any other reference to the same array.
		if (GameClock.getLevel() < GameClock.levelLimit) {
			clearImages(cursorImages, false);
			cursorImages = null;
			clearImages(buttonImages, false);
			buttonImages = null;
			clearImages(iconImages, false);
			iconImages = null;
			clearImages(fontImages, false);
			fontImages = null;
			clearImages(tileImages, false);
			tileImages = null;
			clearImages(frameImages, false);
			frameImages = null;
			clearImages(bulletImages, false);
			bulletImages = null;
			clearImages(enemyImages, false);
			enemyImages = null;
			clearImages(explosionImages, false);
			explosionImages = null;
			clearImages(playerImages, false);
			playerImages = null;
			clearImages(powerupImages, false);
			powerupImages = null;
			clearImages(shieldImages, false);
			shieldImages = null;
			clearImages(laserImages, false);
			laserImages = null;
			clearImages(turretImages, false);
			turretImages = null;
			clearImages(bossImages, false);
			bossImages = null;
			clearImages(hudImages, false);
			hudImages = null;
			clearImages(menuImages, false);
			menuImages = null;
			clearImages(backgroundImages, false);
			backgroundImages = null;
		}
		clearImages(smokeImages, false);
		smokeImages = null;
		clearImages(titleImages, false);
		titleImages = null;
		clearImages(logoImages, false);
		logoImages = null;
		clearImages(dialogImages, false);
		dialogImages = null;
		clearImages(scrollImages, false);
		scrollImages = null;
		clearImages(cardImages, false);
		cardImages = null;
		clearImages(gemImages, false);
		gemImages = null;
		clearImages(bannerImages, false);
		bannerImages = null;
		clearImages(coinImages, false);
		coinImages = null;
		// Memory is released once here, after every array is dropped, rather than once per array.
		Screen.releaseMemory();
	}

	// Builds a strip of copies of one image, each 2 pixels larger than the previous one.
	private static Image[] loadImageStrip(byte type, int colorDepth) {
		// A null resource image yields a null strip. Otherwise entry s is sized width+2s by
		// height+2s; for example a 10x8 image with colorDepth 3 gives 10x8, 12x10 and 14x12, and
		// colorDepth 0 gives an empty array.
		Image image = null;
		Image[] images = null;
		if ((image = ResourceLoader.getImage(type)) != null) {
			int width = ResourceLoader.getImageWidth(type);
			int height = ResourceLoader.getImageHeight(type);
			images = new Image[colorDepth];
			for (int s = 0; s < colorDepth; s++) {
				images[s] = Screen.scaleImage(image, width + (s << 1), height + (s << 1));
			}
		}
		return images;
	}

	/**
	 * Keeps the id order, one slot per id holding whatever getImage returned; an empty id array
	 * gives an empty image array.
	 */
	private static Image[] loadImagesById(int[] imageIds) {
		Image[] images = new Image[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			images[i] = ResourceLoader.getImage(imageIds[i]);
		}
		return images;
	}

	private static Image[] loadImagesByType(byte type) {
		int[] imageIds = null;
		Image[] images = null;
		// Any exception from the id lookup or the loading is caught and leaves the result null, so
		// one failing group does not stop the others in loadImages.
		try {
			switch (type) {
				case 18 :
					// Each type passes a different group bit to getImageIds; only types 18, 19
					// and 21..27 have one, and any other type yields null.
					imageIds = ResourceLoader.getImageIds(256);
					break;
				case 19 :
					imageIds = ResourceLoader.getImageIds(512);
					break;
				case 21 :
					imageIds = ResourceLoader.getImageIds(16384);
					break;
				case 22 :
					imageIds = ResourceLoader.getImageIds(1024);
					break;
				case 23 :
					imageIds = ResourceLoader.getImageIds(2048);
					break;
				case 24 :
					imageIds = ResourceLoader.getImageIds(8192);
					break;
				case 25 :
					imageIds = ResourceLoader.getImageIds(4096);
					break;
				case 26 :
					imageIds = ResourceLoader.getImageIds(32768);
					break;
				case 27 :
					imageIds = ResourceLoader.getImageIds(128);
					break;
				default :
					break;
			}
			if (imageIds != null) {
				images = loadImagesById(imageIds);
			}
		} catch (Exception e) {
		}
		return images;
	}

	/**
	 * A null array is ignored. Every call in this class passes clearScreen false; releaseImages
	 * calls Screen.releaseMemory itself once at the end.
	 */
	private static void clearImages(Image[] images, boolean clearScreen) {
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
			if (clearScreen) {
				Screen.releaseMemory();
			}
		}
	}
}
