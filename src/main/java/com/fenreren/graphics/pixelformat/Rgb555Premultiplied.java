/*
 * Converts colors between ARGB8888 and a 16-bit premultiplied format with a single opacity bit.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;
import com.fenreren.microbsp.microui.Tools;

/**
 * A[15]R[14:10]G[9:5]B[4:0], premultiplied
 * 
 */
public class Rgb555Premultiplied implements ColorConverter {

	/**
	 * New Rgb555Premultiplied color converter.
	 */
	public Rgb555Premultiplied() {
	}

	@Override
	public int toArgb(int color) {
		// Bit 15 sets alpha to 0xFF, else 0; each 5-bit channel goes to the top of its byte, so
		// 0x1F widens to 0xF8.
		return (0 | (((color & 0x8000) == 0x8000) ? 0xFF << 24 : 0x00) | (color & 0x7C00) << 9 //
		| (color & 0x03e0) << 6 //
		| (color & 0x001F) << 3);
	}

	@Override
	public int fromArgb(int argb) {
		int c = PixelBits.premultiplyAlpha(argb);
		// Any color that Tools.isFullyOpaque rejects loses its opacity bit; each channel keeps
		// only its top five bits.
		return (Tools.isFullyOpaque(c) ? 0x8000 : 0x0) //
		| (c & 0x00F80000) >> 9 //
		| (c & 0x0000F800) >> 6 //
		| (c & 0x000000F8) >> 3;
	}
}
