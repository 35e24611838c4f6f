package com.fenreren.display.image.reader;

import com.fenreren.display.image.registry.ImageData;

/**
 * Resolves the color of a value read from bit packed pixel data.
 */
public interface ColorLookup {

	/**
	 * Resolves the color of a bit packed value, from a data source.
	 * 
	 * @param dr        the reader of the data source
	 * @param value     the value to resolve
	 * 
	 * @return the extracted Color
	 */
	public int colorOf(ImageData dr, int value);

}
