package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.display.image.reader.PackedPixels;

/**
 * 4-bit gray with 4-bit alpha: 0baaaagggg
 */
public class Gray4 implements ColorConverter {

	@Override
	public int toArgb(int e) {
		// maps 0-15 -> 00-FF
		int w = (e & 0xF); // % (16)
		// Copies the nibble so 0xF becomes 0xFF and 0 stays 0.
		w = w | (w << 4);

		int a = (e & 0xF0);

		// The alpha nibble already sits in bits 7..4, so the two shifts fill both nibbles of the
		// alpha byte.
		return (a << 24) | (a << 20) | (w << 16) | (w << 8) | (w << 0);
	}

	@Override
	public int fromArgb(int abcd) {
		// maps 00-FF -> 0-15
		return ((abcd >> 24) & 0xF0) | ((PixelBits.toGray(abcd) & 0xFF) / PackedPixels.bitScale(4));
	}

}
