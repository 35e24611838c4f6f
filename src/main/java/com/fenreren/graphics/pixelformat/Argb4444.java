/*
 * Expands each 4-bit channel to 8 bits for ARGB and keeps the top nibble of each byte when
 * converting back.
 */
package com.fenreren.graphics.pixelformat;

/**
 * ARGB4444: 0baaaarrrrggggbbbb
 */
public class Argb4444 implements ColorConverter {

	/**
	 * New Argb4444 class.
	 */
	public Argb4444() {
	}


	@Override
	public int toArgb(int uARGB) {
		// Each nibble is written twice to fill its byte: 0xF80C becomes 0xFF8800CC.
		return //
		(uARGB & 0x0000F000) << 16 | (uARGB & 0x0000F000) << 12 //
				| (uARGB & 0x00000F00) << 12 | (uARGB & 0x00000F00) << 8 //
				| (uARGB & 0x000000F0) << 8 | (uARGB & 0x000000F0) << 4 //
				| (uARGB & 0x0000000F) << 4 | (uARGB & 0x0000000F) << 0;
	}

	@Override
	public int fromArgb(int argb) {
		// Alpha uses >>> because bit 31 may be set; the other masks clear bit 31, so >> cannot
		// sign-extend.
		return (argb & 0xF0000000) >>> 16 | (argb & 0x00F00000) >> 12 //
				| (argb & 0x0000F000) >> 8 | (argb & 0x000000F0) >> 4;
	}
}
