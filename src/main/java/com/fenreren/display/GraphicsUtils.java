package com.fenreren.display;

/**
 * Color and format helpers of the display system.
 */
public class GraphicsUtils {

	/**
	 * The first and last ids of the custom image and font formats.
	 */
	public static final int FIRST_CUSTOM_FORMAT = 0xF0;
	public static final int LAST_CUSTOM_FORMAT = 0xF7;

	private GraphicsUtils() {
	}

	/**
	 * Blends the first color on the second one, channel by channel, with the given opacity: 255
	 * gives the first color, 0 the second one. The result is opaque.
	 */
	public static int blend(int color1, int color2, int alpha255) {
		// The alpha of both colors is ignored.
		int result = 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8) {
			int c1 = (color1 >>> shift) & 0xFF;
			int c2 = (color2 >>> shift) & 0xFF;
			// alpha255 must be 0 to 255, or a channel spills into the next. Rounds down: 255 over
			// 0 at opacity 128 gives 32640 / 255 = 128.
			result |= ((c1 * alpha255 + c2 * (255 - alpha255)) / 255) << shift;
		}
		return result;
	}

	/**
	 * Tells whether the given image or font format id is a custom one.
	 */
	public static boolean isCustomFormat(byte format) {
		// Masks the sign so that ids above 0x7F compare as positive.
		int id = format & 0xFF;
		return id >= FIRST_CUSTOM_FORMAT && id <= LAST_CUSTOM_FORMAT;
	}
}
