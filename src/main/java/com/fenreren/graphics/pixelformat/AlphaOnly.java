package com.fenreren.graphics.pixelformat;

/**
 * Converts an alpha value to and from the alpha byte of an ARGB color.
 */
public class AlphaOnly implements ColorConverter {

	/**
	 * New AlphaOnly class.
	 */
	public AlphaOnly() {
	}


	@Override
	public int toArgb(int alpha) {
		// Assumes the value fits in 8 bits; higher bits are shifted out.
		return alpha << 24;
	}

	@Override
	public int fromArgb(int argb) {
		// The unsigned shift keeps the result in 0-255 even when the alpha is 128 or more.
		return argb >>> 24;
	}

}
