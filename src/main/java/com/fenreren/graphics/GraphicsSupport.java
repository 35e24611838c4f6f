package com.fenreren.graphics;

import com.fenreren.engine.AbstractGraphicsEngine;

/**
 * Image and context queries of the display natives. An image is the display when its ACTIVE
 * flag is set, and closed when its LOCKED flag is set (see SpriteHeader).
 */
public class GraphicsSupport {

	public static boolean isLCD(SpriteHeader image) {
		// An image counts as the display exactly when its ACTIVE flag is set.
		return SpriteHeader.isActive(image);
	}

	public static boolean isClosed(SpriteHeader image) {
		return SpriteHeader.isLocked(image);
	}

	public static int readPixel(SpriteHeader image, int x, int y) {
		// Coordinates go to the engine as given; no clip is applied here.
		return AbstractGraphicsEngine.Instance.platformReadARGBPixel(image, x, y);
	}

	public static void setClip(GraphicsContextOps gc, int x, int y, int width, int height) {
		GraphicsContextOps.setClip(gc, x, y, width, height);
	}

	public static void intersectClip(GraphicsContextOps gc, int x, int y, int width, int height) {
		GraphicsContextOps.intersectClip(gc, x, y, width, height);
	}

	public static void configureClip(GraphicsContextOps gc, boolean clipEnable) {
		// Only the STATE_CLIP_DISABLED bit changes; the stored clip bounds stay, so enabling again
		// restores them.
		GraphicsContextOps.setClipEnabled(gc, clipEnable);
	}

	public static boolean isClipEnabled(GraphicsContextOps gc) {
		return GraphicsContextOps.isClipEnabled(gc);
	}

	public static int getEllipsisWidth(GraphicsContextOps gc) {
		// This is the value last passed to setEllipsis.
		return gc.readInt(GraphicsContextOps.OFFSET_ELLIPSIS);
	}
}
