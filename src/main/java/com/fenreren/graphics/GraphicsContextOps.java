package com.fenreren.graphics;

import com.fenreren.engine.AbstractGraphicsEngine;

import runtime.memory.NativeBuffer;

/**
 * A graphics context of the application: the image header (see SpriteHeader) followed by the
 * drawing state at the offsets below. The clip is a rectangle of inclusive bounds kept inside
 * the image; it is empty when x1 > x2 or y1 > y2.
 */
public class GraphicsContextOps extends SpriteHeader {

	public static final int OFFSET_COLOR = SpriteHeader.OFFSET_END;
	public static final int OFFSET_BACKGROUND_COLOR = OFFSET_COLOR + 4;
	/** The clip bounds are signed 16-bit values. */
	public static final int OFFSET_CLIP_X1 = OFFSET_BACKGROUND_COLOR + 4;
	public static final int OFFSET_CLIP_Y1 = OFFSET_CLIP_X1 + 2;
	public static final int OFFSET_CLIP_X2 = OFFSET_CLIP_Y1 + 2;
	public static final int OFFSET_CLIP_Y2 = OFFSET_CLIP_X2 + 2;
	public static final int OFFSET_ELLIPSIS = OFFSET_CLIP_Y2 + 2;
	public static final int OFFSET_DRAWING_LOG = OFFSET_ELLIPSIS + 4;
	/** One byte of STATE_* bits. */
	public static final int OFFSET_STATE = OFFSET_DRAWING_LOG + 4;
	/** Bytes of a graphics context, header included. */
	public static final int SIZE = OFFSET_STATE + 4;

	public static final int STATE_BACKGROUND_OPAQUE = 1;
	/** Set when clipping is off, so a zeroed context clips. */
	public static final int STATE_CLIP_DISABLED = 2;

	/** The drawing-log bit that tells an error was reported. */
	public static final int DRAWING_LOG_ERROR = 0x80000000;

	public GraphicsContextOps(NativeBuffer mem, int offset) {
		super(mem, offset);
	}

	public static int getColor(GraphicsContextOps gc) {
		return gc.readInt(OFFSET_COLOR);
	}

	public static void setColor(GraphicsContextOps gc, int color) {
		gc.writeInt(OFFSET_COLOR, color);
	}

	public static void setBackgroundColor(GraphicsContextOps gc, int color, boolean opaque) {
		gc.writeInt(OFFSET_BACKGROUND_COLOR, color);
		// Only the STATE_BACKGROUND_OPAQUE bit changes; the other state bits keep their values.
		gc.writeByte(OFFSET_STATE, PixelBits.setOrClearBits(gc.readByte(OFFSET_STATE), STATE_BACKGROUND_OPAQUE, opaque));
	}

	public static int getClipX1(GraphicsContextOps gc) {
		// The sign cast turns a stored 0xFFFF back into -1, the bound writeClip uses for an empty
		// clip.
		return (short) gc.readChar(OFFSET_CLIP_X1);
	}

	public static int getClipY1(GraphicsContextOps gc) {
		return (short) gc.readChar(OFFSET_CLIP_Y1);
	}

	public static int getClipX2(GraphicsContextOps gc) {
		return (short) gc.readChar(OFFSET_CLIP_X2);
	}

	public static int getClipY2(GraphicsContextOps gc) {
		return (short) gc.readChar(OFFSET_CLIP_Y2);
	}

	/**
	 * The clip becomes the given rectangle, cut to the image.
	 */
	public static void setClip(GraphicsContextOps gc, int x, int y, int width, int height) {
		// A width or height of 0 or less gives x2 < x or y2 < y, so the clip becomes empty.
		writeClip(gc, x, y, x + width - 1, y + height - 1);
	}

	/**
	 * The clip becomes its intersection with the given rectangle.
	 */
	public static void intersectClip(GraphicsContextOps gc, int x, int y, int width, int height) {
		// All four current bounds are read before writeClip overwrites any of them.
		writeClip(gc, Math.max(x, getClipX1(gc)), Math.max(y, getClipY1(gc)),
				Math.min(x + width - 1, getClipX2(gc)), Math.min(y + height - 1, getClipY2(gc)));
	}

	/**
	 * The clip becomes the whole image.
	 */
	public static void resetClip(GraphicsContextOps gc) {
		// For an image 0 wide this gives x2 = -1, an empty clip.
		writeClip(gc, 0, 0, getWidth(gc) - 1, getHeight(gc) - 1);
	}

	// Cuts the bounds to the image: x1 in 0..width and x2 in -1..width-1, the same for y.
	private static void writeClip(GraphicsContextOps gc, int x1, int y1, int x2, int y2) {
		int width = getWidth(gc);
		int height = getHeight(gc);
		gc.writeChar(OFFSET_CLIP_X1, (char) Math.min(Math.max(x1, 0), width));
		gc.writeChar(OFFSET_CLIP_Y1, (char) Math.min(Math.max(y1, 0), height));
		// The lower limit of -1 keeps a rectangle lying left of the image empty; the char cast
		// stores -1 as 0xFFFF.
		gc.writeChar(OFFSET_CLIP_X2, (char) Math.max(Math.min(x2, width - 1), -1));
		gc.writeChar(OFFSET_CLIP_Y2, (char) Math.max(Math.min(y2, height - 1), -1));
	}

	/**
	 * Tells whether the point lies in the clip.
	 */
	public static boolean isInClip(GraphicsContextOps gc, int x, int y) {
		// Ignores STATE_CLIP_DISABLED; callers check isClipEnabled themselves.
		return x >= getClipX1(gc) && x <= getClipX2(gc) && y >= getClipY1(gc) && y <= getClipY2(gc);
	}

	/**
	 * Tells whether the rectangle of inclusive corners lies entirely in the clip.
	 */
	public static boolean isRectInClip(GraphicsContextOps gc, int x1, int y1, int x2, int y2) {
		// Two corners suffice because the clip is a rectangle, but only when x1 <= x2 and y1 <=
		// y2.
		return isInClip(gc, x1, y1) && isInClip(gc, x2, y2);
	}

	public static boolean isClipEnabled(GraphicsContextOps gc) {
		return !PixelBits.hasAllBits(gc.readByte(OFFSET_STATE), STATE_CLIP_DISABLED);
	}

	public static void setClipEnabled(GraphicsContextOps gc, boolean enabled) {
		gc.writeByte(OFFSET_STATE, PixelBits.setOrClearBits(gc.readByte(OFFSET_STATE), STATE_CLIP_DISABLED, !enabled));
	}

	public static void setEllipsis(GraphicsContextOps gc, int width) {
		gc.writeInt(OFFSET_ELLIPSIS, width);
	}

	public static int getAndClearDrawingLogFlags(GraphicsContextOps gc) {
		int flags = gc.readInt(OFFSET_DRAWING_LOG);
		// Zeroing after the read returns each flag once; later reports start from 0.
		gc.writeInt(OFFSET_DRAWING_LOG, 0);
		return flags;
	}

	public static void reportWarning(GraphicsContextOps gc, int warning) {
		// Warnings accumulate by OR until getAndClearDrawingLogFlags clears them.
		gc.writeInt(OFFSET_DRAWING_LOG, gc.readInt(OFFSET_DRAWING_LOG) | warning);
	}

	/**
	 * Adds the error and the DRAWING_LOG_ERROR bit.
	 */
	public static void reportError(GraphicsContextOps gc, int error) {
		gc.writeInt(OFFSET_DRAWING_LOG, gc.readInt(OFFSET_DRAWING_LOG) | error | DRAWING_LOG_ERROR);
	}

	/**
	 * Tells the engine that the context changed, so that it goes back to the application.
	 */
	public static void update(GraphicsContextOps gc) {
		AbstractGraphicsEngine.Instance.platformNotifySMicroUIGraphicsContextChanged(gc);
	}
}
