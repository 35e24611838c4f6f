package com.fenreren.graphics.pixelformat;

/**
 * Uses the ARGB native format and does not do any conversions.
 * <p>
 */
public class Identity implements ColorConverter {

	/**
	 * Constructor
	 */
	public Identity() {
		/* Default instance constructor */
	}

	@Override
	public int toArgb(int color) {
		// Both directions return the value unchanged, so ARGB goes in and out as it is.
		return color;
	}

	@Override
	public int fromArgb(int color) {
		return color;
	}

}
