/*
 * Tells whether a graphics context's clip holds no pixel.
 */
package com.fenreren.graphics;

public class GraphicsContextState {

	public static boolean isClipEmpty(GraphicsContextOps gc) {
		// Bounds are inclusive, so equal bounds still keep one pixel.
		return GraphicsContextOps.getClipX1(gc) > GraphicsContextOps.getClipX2(gc)
				|| GraphicsContextOps.getClipY1(gc) > GraphicsContextOps.getClipY2(gc);
	}
}
