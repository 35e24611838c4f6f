/*
 * Converts colors between ARGB8888 and premultiplied ARGB4444, four bits per channel.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;

/**
 * ARGB4444 premultiplied: 0baaaarrrrggggbbbb
 */
public class Argb4444Premultiplied implements ColorConverter {

	/**
	 * New Argb4444Premultiplied class.
	 */
	public Argb4444Premultiplied() {
	}


	@Override
	public int toArgb(int uARGB) {
		// Each nibble fills both halves of its 8-bit channel, so 0xF becomes 0xFF and 0x8 becomes
		// 0x88.
		return PixelBits.unpremultiplyAlpha(//
		(uARGB & 0x0000F000) << 16 | (uARGB & 0x0000F000) << 12 //
				| (uARGB & 0x00000F00) << 12 | (uARGB & 0x00000F00) << 8 //
				| (uARGB & 0x000000F0) << 8 | (uARGB & 0x000000F0) << 4 //
				| (uARGB & 0x0000000F) << 4 | (uARGB & 0x0000000F) << 0);
	}

	@Override
	public int fromArgb(int argb) {
		int c = PixelBits.premultiplyAlpha(argb);
		// Keeps the top nibble of each channel; the unsigned shift keeps the sign bit of alpha out
		// of the high bits.
		return (c & 0xF0000000) >>> 16 | (c & 0x00F00000) >> 12 //
				| (c & 0x0000F000) >> 8 | (c & 0x000000F0) >> 4;
	}
}
