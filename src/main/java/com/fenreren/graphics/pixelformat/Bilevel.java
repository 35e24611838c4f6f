package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.display.image.reader.PackedPixels;

/**
 * Black and white with 1-bit opacity: bit 1 is opacity, bit 0 is white.
 */
public class Bilevel implements ColorConverter {

	/**
	 * New Bilevel class.
	 */
	public Bilevel() {
	}

	@Override
	public int toArgb(int color) {
		// Bit 1 sets the alpha to 255 and bit 0 sets RGB to white; 3 gives 0xFFFFFFFF.
		return (0 | (((color & 2) == 2) ? 0xFF << 24 : 0x00) | (((color & 1) == 1) ? 0x00FFFFFF : 0x00));
	}

	@Override
	public int fromArgb(int argb) {
		// Any gray below 255 gives bit 0 = 0, because bitScale(1) is 255.
		return ((PixelBits.isOpaque(argb) ? 0x2 : 0x0) | ((PixelBits.toGray(argb) & 0xFF) / PackedPixels.bitScale(1)));
	}

}
