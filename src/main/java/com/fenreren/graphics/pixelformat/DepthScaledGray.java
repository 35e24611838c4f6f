package com.fenreren.graphics.pixelformat;

import com.fenreren.display.image.reader.PackedPixels;

/**
 * Converts depth scaled values to and from the alpha channel of ARGB8888.
 * <p>
 */
public class DepthScaledGray implements ColorConverter {
	private final int depth;

	/**
	 * New DepthScaledGray class.
	 * <p>
	 * 
	 * @param depth the depth of the color Channel
	 */
	public DepthScaledGray(int depth) {
		// depth must be 1 or more; bitScale divides by (2^depth - 1).
		this.depth = depth;
	}

	@Override
	public int toArgb(int grayDepthScaled) {
		// For depth 4 the factor is 17, so 15 maps to alpha 255; only the alpha byte is set.
		int gray = grayDepthScaled * PackedPixels.bitScale(depth);
		return gray << 24;
	}

	@Override
	public int fromArgb(int argb) {
		int gray = argb >>> 24;
		// Integer division rounds down, e.g. alpha 200 at depth 4 gives 11.
		return gray / PackedPixels.bitScale(depth);
	}
}
