package ej.microui.display;

import ej.fp.Image;

/**
 * A MicroUI image of the application, as the back end sees it.
 */
public interface MicroUIImage {

	/**
	 * Gets the identifier of the image in the image registry; traces use it.
	 */
	int getIdentifier();

	/**
	 * Gets the front panel image that holds the pixels.
	 */
	Image getImage();

	/**
	 * Gets the front panel image at the given index of the image's entry.
	 */
	Image getImage(int index);

	/**
	 * Tells whether this image is the display.
	 */
	boolean isLCD();

	/**
	 * Check this before reading or drawing the image.
	 */
	boolean isClosed();

	int getWidth();

	int getHeight();

	/**
	 * The format's getId() is the id that the image's header carries at byte 10.
	 */
	MicroUIImageFormat getFormat();

	/**
	 * Reads the pixel at the given position, in ARGB.
	 */
	int readPixel(int x, int y);

	/**
	 * Asks whether the image may be read now.
	 */
	boolean requestReading();
}
