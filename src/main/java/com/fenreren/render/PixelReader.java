package com.fenreren.render;

/**
 * Reads the ARGB pixels of a source image.
 */
public interface PixelReader {

	/**
	 * x is the column and y the row, both counted from the first pixel of the first row; the
	 * result is ARGB.
	 */
	int readPixel(int x, int y);
}
