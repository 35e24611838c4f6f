package com.fenreren.graphics.pixelformat;

/**
 * Color format converters interface.
 * <p>
 * Color formats are converted to ARGB32
 */
public interface ColorConverter {

	/**
	 * Converts a Color to ARGB color.
	 * 
	 * @param color the Color to convert
	 * @return the ARGB color
	 */
	public int toArgb(int color);

	/**
	 * Converts an ARGB color to a color of this format.
	 * 
	 * @param argb the Color to convert
	 * @return the dest Color
	 */
	public int fromArgb(int argb);

}
