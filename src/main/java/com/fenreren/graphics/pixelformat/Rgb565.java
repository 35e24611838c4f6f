package com.fenreren.graphics.pixelformat;

/**
 * R[15:11]G[10:5]B[4:0]
 * 
 */
public class Rgb565 implements ColorConverter {

	/**
	 * New Rgb565 class.
	 */
	public Rgb565() {
	}


	@Override
	public int toArgb(int rgb_565) {
		// Always opaque; the low bits of each channel stay 0, e.g. 0xFFFF gives 0xFFF8FCF8.
		return 0xFF000000 | (rgb_565 & 0xF800) << 8 // RR
				| (rgb_565 & 0x7E0) << 5 // GG
				| (rgb_565 & 0x01F) << 3; // BB
	}

	@Override
	public int fromArgb(int argb) {
		// The alpha is dropped and only the top 5/6/5 bits of each channel are kept.
		return (argb & 0x00F80000) >> 8 // R
				| (argb & 0x0000FC00) >> 5 // G
				| (argb & 0x000000F8) >> 3; // B
	}
}
