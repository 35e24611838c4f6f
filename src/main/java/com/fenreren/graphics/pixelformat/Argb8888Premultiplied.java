package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;

/**
 * Converts colors with {@link PixelBits#premultiplyAlpha(int)} and
 * {@link PixelBits#unpremultiplyAlpha(int)}.
 */
public class Argb8888Premultiplied implements ColorConverter {

	@Override
	public int fromArgb(int c) {
		// fromArgb and toArgb are meant to undo each other through the PixelBits helpers.
		return PixelBits.premultiplyAlpha(c);
	}

	@Override
	public int toArgb(int c) {
		return PixelBits.unpremultiplyAlpha(c);
	}

}
