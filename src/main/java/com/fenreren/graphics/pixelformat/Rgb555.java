/*
 * Converts a 1-bit alpha, 5-bit RGB value to ARGB by moving each field to the top of its byte, and
 * back by dropping each byte's low three bits.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.microbsp.microui.Tools;

/**
 * A[15]R[14:10]G[9:5]B[4:0]
 * 
 */
public class Rgb555 implements ColorConverter {

	/**
	 * New Rgb555 color converter.
	 */
	public Rgb555() {
	}

	@Override
	public int toArgb(int color) {
		// The top bit alone picks alpha 0xFF or 0, and low channel bits stay zero, so 0xFFFF
		// becomes 0xFFF8F8F8.
		return (0 | (((color & 0x8000) == 0x8000) ? 0xFF << 24 : 0x00) | (color & 0x7C00) << 9 //
		| (color & 0x03e0) << 6 //
		| (color & 0x001F) << 3);
	}

	@Override
	public int fromArgb(int argb) {
		// The alpha bit is set only when Tools.isFullyOpaque accepts the color.
		return (Tools.isFullyOpaque(argb) ? 0x8000 : 0x0) //
		| (argb & 0x00F80000) >> 9 //
		| (argb & 0x0000F800) >> 6 //
		| (argb & 0x000000F8) >> 3;
	}
}
