package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.display.image.reader.PackedPixels;

/**
 * Converts depth scaled gray values to opaque ARGB8888 and back.
 */
public class DepthScaledRgb implements ColorConverter {
	private final int depth;

	/**
	 * New DepthScaledRgb class.
	 * 
	 * @param depth the desired depth
	 */
	public DepthScaledRgb(int depth) {
		this.depth = depth;
	}

	@Override
	public int toArgb(int grayDepthScaled) {
		// Scales to 0-255, e.g. depth 2 gives a factor of 85.
		int gray = grayDepthScaled * PackedPixels.bitScale(depth);
		// copy the gray level into the red, green and blue bytes
		int rgb = gray * (1 + (1 << 8) + (1 << 16));
		return PixelBits.toOpaque(rgb);
	}

	@Override
	public int fromArgb(int argb) {
		// The color becomes gray first and is then reduced to the given depth, rounding down.
		return (PixelBits.toGray(argb) & 0xFF) / PackedPixels.bitScale(depth);
	}

}
