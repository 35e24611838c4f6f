package ej.microui.display;

/**
 * Creates the images of a custom format and draws in and with them.
 */
public interface BufferedImageProvider extends UIDrawing, UIImageDrawing {

	/**
	 * Creates the host image behind a new image of the handled format; null when it cannot be made.
	 */
	Object newBufferedImage(int width, int height);
}
