/*
 * Converts between ARGB8888 and premultiplied ARGB8888; both keep eight bits per channel, so no
 * bits are repacked.
 */
package com.fenreren.graphics.pixelformat;

import com.fenreren.graphics.PixelBits;

/**
 * Converts colors with {@link PixelBits#premultiplyAlpha(int)} and
 * {@link PixelBits#unpremultiplyAlpha(int)}.
 */
public class Argb8888Premultiplied implements ColorConverter {

	@Override
	public int fromArgb(int argb) {
		return PixelBits.premultiplyAlpha(argb);
	}

	@Override
	public int toArgb(int color) {
		return PixelBits.unpremultiplyAlpha(color);
	}

}
