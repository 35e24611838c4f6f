/*
 * Converts between 8-bit gray-with-alpha values and ARGB by repeating each nibble to fill a byte,
 * and back by keeping alpha's top nibble and scaling gray down.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.display.image.reader.PackedPixels;

/**
 * 4-bit gray with 4-bit alpha: 0baaaagggg
 */
public class Gray4 implements ColorConverter {

	@Override
	public int toArgb(int color) {
		// maps 0-15 -> 00-FF
		int gray = (color & 0xF); // % (16)
		// Example: 0x7 becomes 0x77.
		gray = gray | (gray << 4);

		int alpha = (color & 0xF0);

		// Alpha stays in bits 4–7, so shifting by 24 and by 20 writes the nibble into both halves
		// of the alpha byte: 0xA3 gives 0xAA333333.
		return (alpha << 24) | (alpha << 20) | (gray << 16) | (gray << 8) | (gray << 0);
	}

	@Override
	public int fromArgb(int argb) {
		// maps 00-FF -> 0-15
		return ((argb >> 24) & 0xF0) | ((PixelBits.toGray(argb) & 0xFF) / PackedPixels.bitScale(4));
	}

}
