package com.fenreren.graphics.blend;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.engine.blending.Blending;
import com.fenreren.graphics.GraphicsContextOps;

/**
 * Draws the color of a graphics context, with an opacity, over the pixels of its image; the
 * anti-aliased shapes prepare it with their context before they blend their fading pixels.
 */
public class AlphaBlender {

	/**
	 * Shared by every caller; prepare must run before writeAlpha, and each prepare replaces the
	 * context and color for all later writes.
	 */
	private static GraphicsContextOps context;
	private static int color;

	/**
	 * Blends the following pixels in the given context, with its current color taken as opaque.
	 */
	public static void prepare(GraphicsContextOps gc) {
		context = gc;
		// Forcing the alpha byte to 0xFF means the context's own alpha is ignored.
		color = GraphicsContextOps.getColor(gc) | 0xFF000000;
	}

	/**
	 * Draws the prepared color with the given opacity (0 to 255) over the pixel at (x, y).
	 */
	public static void writeAlpha(int x, int y, int alpha) {
		AbstractGraphicsEngine engine = AbstractGraphicsEngine.Instance;
		// The current pixel is read first because the blend mixes the prepared color into it.
		int destination = engine.platformReadARGBPixel(context, x, y);
		engine.platformDrawARGBPixel(context, x, y, Blending.blend(alpha, color, destination));
	}
}
