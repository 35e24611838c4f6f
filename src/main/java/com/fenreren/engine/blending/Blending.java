package com.fenreren.engine.blending;

/**
 * Draws a color over another one.
 */
public class Blending {

	private Blending() {
	}

	/**
	 * Draws the source color, made more transparent by the given opacity (0 to 255), over the
	 * destination color (source-over composition of ARGB colors).
	 */
	public static int blend(int alpha, int srcARGB, int dstARGB) {
		int srcAlpha = ((srcARGB >>> 24) * (alpha & 0xFF)) / 255;
		// The destination shows only through what the source leaves uncovered: an opaque source
		// (srcAlpha 255) gives dstAlpha 0.
		int dstAlpha = ((dstARGB >>> 24) * (255 - srcAlpha)) / 255;
		int outAlpha = srcAlpha + dstAlpha;
		// Both colors are fully transparent; returning here avoids dividing by zero below.
		if (outAlpha == 0) {
			return 0;
		}
		int result = outAlpha << 24;
		for (int shift = 0; shift < 24; shift += 8) {
			int src = (srcARGB >>> shift) & 0xFF;
			int dst = (dstARGB >>> shift) & 0xFF;
			result |= ((src * srcAlpha + dst * dstAlpha) / outAlpha) << shift;
		}
		return result;
	}
}
