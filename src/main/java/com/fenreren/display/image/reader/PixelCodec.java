package com.fenreren.display.image.reader;

import com.fenreren.display.image.registry.ImageData;

/**
 * Read / skip the current pixel.
 * <p>
 */
public interface PixelCodec {

	/**
	 * Skips the current pixel.
	 * 
	 * @param dr      the data reader
	 * @param current the current value to skip
	 * 
	 * @return a value that the caller ignores
	 */
	int skipPixel(ImageData dr, CursorByteReader current);

	/**
	 * Resolves colors from current state.
	 * 
	 * @param dr      the data reader
	 * @param current the current value to resolve
	 * 
	 * @return the extracted color.
	 */
	int readPixel(ImageData dr, CursorByteReader current);

}
