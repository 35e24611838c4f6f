/*
 * Converts between 4-bit gray-with-alpha values and ARGB by repeating 2-bit fields to fill bytes,
 * and back by keeping alpha's top bits and scaling gray down.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.display.image.reader.PackedPixels;

/**
 * 2-bit gray with 2-bit alpha: 0baagg
 */
public class Gray2 implements ColorConverter {

	/**
	 * New Gray2 class.
	 */
	public Gray2() {
	}

	@Override
	public int toArgb(int color) {
		int gray = (color & 0x3);
		// Repeating the two bits fills the byte: 0b10 becomes 0xAA.
		gray = gray | (gray << 2);
		gray = gray | (gray << 4);

		int alpha = (color & 0xC);
		// Alpha stays in bits 2–3; copying it down and then up fills 8 bits, so 0x8 becomes 0xAA.
		alpha = alpha | (alpha >> 2);
		alpha = alpha | (alpha << 4);

		return (alpha << 24) | (gray << 16) | (gray << 8) | (gray << 0);
	}

	@Override
	public int fromArgb(int argb) {
		// bitScale(2) is 255 / 3 = 85, mapping gray 0–255 to 0–3; the shift by 28 puts the top two
		// alpha bits in bits 2–3.
		return ((argb >> 28) & 0xC) | ((PixelBits.toGray(argb) & 0xFF) / PackedPixels.bitScale(2));
	}

}
