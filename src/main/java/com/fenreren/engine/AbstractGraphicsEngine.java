package com.fenreren.engine;

import core.memory.ImageUtilsStruct;
import core.refs.IntArrayRef;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

import com.fenreren.display.font.FontAttributes;
import com.fenreren.display.image.ImageDecoderTable;
import com.fenreren.display.image.registry.ImageData;
import com.fenreren.graphics.antialias.AntiAliasedShapes;
import com.fenreren.graphics.antialias.ImageRotator;
import com.fenreren.graphics.antialias.ShapeDrawer;
import com.fenreren.graphics.antialias.ShapeRenderer;
import com.fenreren.display.font.FontHeader;
import com.fenreren.display.font.FontSizes;
import com.fenreren.graphics.NativeStructures;
import com.fenreren.engine.images.formats.ImageFormats;
import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;

import java.util.Arrays;

/**
 * The graphics engine of the display system: the display's queries and colors, the display
 * context and the images, drawn through the platform hooks of its subclasses. The engine made
 * last is {@link #Instance}.
 */
public abstract class AbstractGraphicsEngine {

	/**
	 * Set by every constructor, so with several engines the one made last wins.
	 */
	public static AbstractGraphicsEngine Instance;

	/**
	 * Byte order of the application's data and layout of the pixels in memory: lines of pixels
	 * (memory XY layout) and pixels packed along the lines in a byte (byte XY layout).
	 */
	public static boolean EmbIsBigEndian;
	public static boolean EmbIsMemoryXYLayout;
	public static boolean EmbIsByteXYLayout;

	/**
	 * The display's graphics context, set by {@link #initialize(GraphicsContextOps, int)}.
	 */
	protected GraphicsContextOps displayGC;

	protected AbstractGraphicsEngine() {
		// Set before the subclass constructor runs, so the subclass is not yet initialized when
		// Instance first points to it.
		Instance = this;
	}

	/**
	 * Sets up the display: fills the display context's header (the display's size and format,
	 * flagged as the display), makes its image through {@link #platformInitialize(SpriteHeader)}
	 * and clips it to the whole display.
	 *
	 * @return the display image's handle, or -1 when the platform could not make it.
	 */
	public int initialize(GraphicsContextOps gc, int hardwareFlags) {
		this.displayGC = gc;
		// The cast keeps the low 16 bits of the size, which is what the header's char field holds.
		gc.writeChar(SpriteHeader.OFFSET_WIDTH, (char) platformGetLCDWidth());
		gc.writeChar(SpriteHeader.OFFSET_HEIGHT, (char) platformGetLCDHeight());
		gc.writeByte(SpriteHeader.OFFSET_KIND, getFormat());
		// the ACTIVE flag marks the display image (see GraphicsSupport.isLCD)
		gc.writeByte(SpriteHeader.OFFSET_FLAGS, (byte) 1);
		// On failure the clip is left unset and no handle is read.
		if (!platformInitialize(gc)) {
			return -1;
		}
		GraphicsContextOps.resetClip(gc);
		return SpriteHeader.getIndex(gc);
	}

	/**
	 * Gets the display's pixel format id.
	 */
	public byte getFormat() {
		return platformGetLCDFormat();
	}

	public int getNumberOfColors() {
		return platformGetNbColors();
	}

	/**
	 * Makes a new image of the given size and format for the given image header.
	 *
	 * @return 0, or a negative value when the size is empty or larger than the header holds, or
	 *         the platform cannot make the image.
	 */
	public int openOffScreenAlgorithm(int width, int height, byte format, SpriteHeader image, boolean forceAlphaCleared) {
		// The header stores sizes as chars; capping at Short.MAX_VALUE (32767) keeps them in
		// range, and an empty size is refused before anything is written.
		if (width <= 0 || height <= 0 || width > Short.MAX_VALUE || height > Short.MAX_VALUE) {
			return -1;
		}
		image.writeChar(SpriteHeader.OFFSET_WIDTH, (char) width);
		image.writeChar(SpriteHeader.OFFSET_HEIGHT, (char) height);
		image.writeByte(SpriteHeader.OFFSET_KIND, format);
		image.writeByte(SpriteHeader.OFFSET_FLAGS, (byte) 0);
		// No foreground-to-alpha conversion, and -1 as the transparent color.
		return platformInitNewImage(image, NativeMemory.getInstance(), forceAlphaCleared ? 1 : 0, 0, -1);
	}

	/**
	 * Writes the ARGB colors of a region of the image into the application's int array at the given
	 * address: the pixel (x + i, y + j) at index offset + j * stride + i.
	 */
	public void getARGB(SpriteHeader image, int address, int offset, int stride, int x, int y, int width, int height) {
		NativeMemory memory = NativeMemory.getInstance();
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// Addresses are in bytes and the array holds 4-byte ints, hence << 2. Example:
				// offset 0, stride 10, pixel i = 2, j = 1 gives index 12, at address + 48.
				memory.writeInt(address + ((offset + j * stride + i) << 2), platformReadARGBPixel(image, x + i, y + j));
			}
		}
	}

	/**
	 * Draws a pixel in the context's color when it lies in the clip.
	 */
	public void drawPixel(GraphicsContextOps gc, int x, int y) {
		if (GraphicsContextOps.isInClip(gc, x, y)) {
			// platformFillRect takes inclusive corners, so (x, y, x, y) is exactly one pixel.
			platformFillRect(gc, x, y, x, y, GraphicsContextOps.getColor(gc));
		}
	}

	/**
	 * Fills the part of the rectangle that lies in the clip with the context's color.
	 */
	public void fillRect(GraphicsContextOps gc, int x, int y, int width, int height) {
		int x1 = Math.max(x, GraphicsContextOps.getClipX1(gc));
		int y1 = Math.max(y, GraphicsContextOps.getClipY1(gc));
		// The right and bottom edges are inclusive. A width or height of 0 or less puts x2 below
		// x1 (or y2 below y1), so nothing is filled.
		int x2 = Math.min(x + width - 1, GraphicsContextOps.getClipX2(gc));
		int y2 = Math.min(y + height - 1, GraphicsContextOps.getClipY2(gc));
		if (x1 <= x2 && y1 <= y2) {
			platformFillRect(gc, x1, y1, x2, y2, GraphicsContextOps.getColor(gc));
		}
	}

	/*
	 * The shapes: lines and rectangles from their corners (both ends included); circles, ellipses
	 * and arcs from their center and their diameter or their width and height; angles in degrees,
	 * counter-clockwise from 3 o'clock. Every pixel lands in the context's color, in the clip.
	 */

	public void drawLine(GraphicsContextOps gc, int x1, int y1, int x2, int y2) {
		ShapeDrawer.drawLine(this, gc, x1, y1, x2, y2);
	}

	public void drawHLine(GraphicsContextOps gc, int x, int y, int width) {
		if (width > 0) {
			drawHLineAlgorithm(gc, x, x + width - 1, y, true);
		}
	}

	public void drawVLine(GraphicsContextOps gc, int x, int y, int height) {
		if (height > 0) {
			drawVLineAlgorithm(gc, x, y, y + height - 1, true);
		}
	}

	public void drawRect(GraphicsContextOps gc, int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			drawHLineAlgorithm(gc, x, x + width - 1, y, true);
			drawHLineAlgorithm(gc, x, x + width - 1, y + height - 1, true);
			drawVLineAlgorithm(gc, x, y, y + height - 1, true);
			drawVLineAlgorithm(gc, x + width - 1, y, y + height - 1, true);
		}
	}

	/**
	 * Draws a pixel in the given color; with checkClipping, only when it lies in the clip or the
	 * context's clipping is off.
	 */
	public void checkAndDrawPixel(GraphicsContextOps gc, int x, int y, int color, boolean checkClipping) {
		// Short-circuit order: the clip is looked up only when checking is asked for and the
		// context's clipping is on.
		if (!checkClipping || !GraphicsContextOps.isClipEnabled(gc) || GraphicsContextOps.isInClip(gc, x, y)) {
			platformFillRect(gc, x, y, x, y, color);
		}
	}

	/**
	 * Draws the row y from x1 to x2 (in either order) in the context's color; with checkClipping,
	 * only its part in the clip, unless the context's clipping is off.
	 */
	public void drawHLineAlgorithm(GraphicsContextOps gc, int x1, int x2, int y, boolean checkClipping) {
		int left = Math.min(x1, x2);
		int right = Math.max(x1, x2);
		if (checkClipping && GraphicsContextOps.isClipEnabled(gc)) {
			if (y < GraphicsContextOps.getClipY1(gc) || y > GraphicsContextOps.getClipY2(gc)) {
				return;
			}
			left = Math.max(left, GraphicsContextOps.getClipX1(gc));
			right = Math.min(right, GraphicsContextOps.getClipX2(gc));
		}
		if (left <= right) {
			platformDrawHLine(gc, left, right, y, GraphicsContextOps.getColor(gc));
		}
	}

	/**
	 * Draws the column x from y1 to y2 (in either order), as drawHLineAlgorithm draws a row.
	 */
	public void drawVLineAlgorithm(GraphicsContextOps gc, int x, int y1, int y2, boolean checkClipping) {
		int top = Math.min(y1, y2);
		int bottom = Math.max(y1, y2);
		if (checkClipping && GraphicsContextOps.isClipEnabled(gc)) {
			if (x < GraphicsContextOps.getClipX1(gc) || x > GraphicsContextOps.getClipX2(gc)) {
				return;
			}
			top = Math.max(top, GraphicsContextOps.getClipY1(gc));
			bottom = Math.min(bottom, GraphicsContextOps.getClipY2(gc));
		}
		if (top <= bottom) {
			platformDrawVLine(gc, x, top, bottom, GraphicsContextOps.getColor(gc));
		}
	}

	/**
	 * Draws the outline of the rectangle with corners of quarter ellipses of arcWidth by
	 * arcHeight: the first and last rows whole, and on each other row, at each end, the pixels
	 * from its edge to the edge of the row next to it toward the first or last row.
	 */
	public void drawRoundRect(GraphicsContextOps gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// The width > 0 test in the loop condition stops all drawing for an empty width, while
		// height <= 0 runs no rows.
		for (int row = 0; width > 0 && row < height; row++) {
			int inset = roundRectInset(row, width, height, arcWidth, arcHeight);
			int length = width - 1 - 2 * inset;
			if (row != 0 && row != height - 1) {
				// Compares with the neighbour row toward the nearer of the first and last rows;
				// that row is inset more, so the segment reaches its edge without a gap.
				int next = roundRectInset(row < height / 2 ? row - 1 : row + 1, width, height, arcWidth, arcHeight);
				// Example: inset 1 and next 4 give length 2, so pixels x+1 to x+3 are drawn,
				// stopping just before the neighbour's edge at x+4. Equal insets give length 0: a
				// single pixel.
				length = Math.max(0, next - inset - 1);
				// The same segment mirrored at the right end of the row.
				drawHLineAlgorithm(gc, x + width - 1 - inset - length, x + width - 1 - inset, y + row, true);
			}
			// On the first and last rows, length is still the whole inner width from inset to
			// width - 1 - inset.
			drawHLineAlgorithm(gc, x + inset, x + inset + length, y + row, true);
		}
	}

	public void fillRoundRect(GraphicsContextOps gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		for (int row = 0; width > 0 && row < height; row++) {
			int inset = roundRectInset(row, width, height, arcWidth, arcHeight);
			drawHLineAlgorithm(gc, x + inset, x + width - 1 - inset, y + row, true);
		}
	}

	// The pixels that the corner ellipses cut from each end of a row of a round rectangle.
	private static int roundRectInset(int row, int width, int height, int arcWidth, int arcHeight) {
		// Half-axes of the corner ellipse; an arc larger than the rectangle is clamped to it.
		float a = Math.min(arcWidth, width) / 2f;
		float b = Math.min(arcHeight, height) / 2f;
		// Distance from the row's pixel center to the center row of the corner ellipse. It is 0 or
		// less for rows between the corners, and those rows get no inset.
		float dy = b - Math.min(row, height - 1 - row) - 0.5f;
		if (a <= 0 || dy <= 0) {
			return 0;
		}
		// Example: width 20, height 20, arc 10 by 10 gives a = b = 5. Row 0: dy = 4.5, sqrt(1 -
		// 20.25 / 25) is about 0.436, and 5 - 2.18 rounds to 3. Row 4: dy = 0.5, which rounds to
		// 0. The min keeps the two insets from crossing.
		return Math.min((width - 1) / 2, Math.round(a - a * (float) Math.sqrt(1 - dy * dy / (b * b))));
	}

	/**
	 * Draws the outline of the ellipse between startAngle and startAngle + arcAngle. ShapeDrawer
	 * draws clockwise from its start to its end angle, and the whole ellipse from 0 to 0.
	 */
	public void drawArc(GraphicsContextOps gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		// A sweep of a full turn or more, in either direction, draws the whole ellipse.
		if (Math.abs(arcAngle) >= 360) {
			ShapeDrawer.drawRotatedEllipse(this, gc, x, y, width, height, 0, 0);
		} else if (arcAngle != 0) {
			// A negative sweep is turned into a positive one ending at startAngle. Example: start
			// 30, arc -90 gives start 300 and end 30. ShapeDrawer goes clockwise from the end to
			// the start, which covers the same pixels. An arcAngle of 0 draws nothing.
			float start = normalizeDegrees(arcAngle < 0 ? startAngle + arcAngle : startAngle);
			ShapeDrawer.drawRotatedEllipse(this, gc, x, y, width, height, normalizeDegrees(start + Math.abs(arcAngle)), start);
		}
	}

	/**
	 * Fills the part of the ellipse between startAngle and startAngle + arcAngle: the pixels whose
	 * centers lie in the ellipse and in the angles.
	 */
	public void fillArc(GraphicsContextOps gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		float start = normalizeDegrees(arcAngle < 0 ? startAngle + arcAngle : startAngle);
		float extent = Math.abs(arcAngle);
		float radiusX = width / 2f;
		float radiusY = height / 2f;
		// For odd sizes the center is a pixel's center, e.g. width 5: x - 2 + 2.5 = x + 0.5. For
		// even sizes it is the corner between pixels, e.g. width 4: x - 2 + 2 = x.
		float centerX = x - (width >> 1) + radiusX;
		float centerY = y - (height >> 1) + radiusY;
		int color = GraphicsContextOps.getColor(gc);
		// An extent of 0 stops the loop before any row, so nothing is filled.
		for (int row = y - (height >> 1); extent > 0 && row < y - (height >> 1) + height; row++) {
			// Measured upward from the center, since rows grow downward while angles turn
			// counterclockwise.
			float dy = centerY - row - 0.5f;
			// The max(0, ...) keeps rounding from taking the root of a negative number on the
			// outermost rows.
			float halfWidth = radiusX * (float) Math.sqrt(Math.max(0, 1 - dy * dy / (radiusY * radiusY)));
			// The columns from round(center - half) to round(center + half) - 1 are exactly those
			// whose centers lie inside the ellipse.
			int right = Math.round(centerX + halfWidth) - 1;
			for (int column = Math.round(centerX - halfWidth); column <= right; column++) {
				// A full turn needs no angle test, so the rest of the row is drawn in one call.
				if (extent >= 360) {
					drawHLineAlgorithm(gc, column, right, row, true);
					break;
				}
				// The angle of the pixel center, counted from the start, in [0, 360); the pixel is
				// drawn when it falls within the extent.
				float angle = normalizeDegrees((float) Math.toDegrees(Math.atan2(dy, column + 0.5f - centerX)) - start);
				if (angle <= extent) {
					checkAndDrawPixel(gc, column, row, color, true);
				}
			}
		}
	}

	private static float normalizeDegrees(float angle) {
		// Java's % keeps the sign of the dividend, e.g. -30 % 360 = -30, which then becomes 330.
		// 360 itself becomes 0.
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	public void drawEllipse(GraphicsContextOps gc, int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			ShapeDrawer.drawEllipse(this, gc, x, y, width, height);
		}
	}

	public void fillEllipse(GraphicsContextOps gc, int x, int y, int width, int height) {
		fillArc(gc, x, y, width, height, 0, 360);
	}

	public void drawCircle(GraphicsContextOps gc, int x, int y, int diameter) {
		if (diameter > 0) {
			ShapeDrawer.drawCircle(this, gc, x, y, diameter);
		}
	}

	public void fillCircle(GraphicsContextOps gc, int x, int y, int diameter) {
		fillArc(gc, x, y, diameter, diameter, 0, 360);
	}

	/*
	 * Thick and faded shapes: opaque over the thickness, fading out over the fade width; caps 0
	 * none, 1 round, 2 perpendicular.
	 */

	public void drawAAPoint(GraphicsContextOps gc, int thickness, int fade, int x, int y) {
		AntiAliasedShapes.drawThickPoint(this, gc, thickness, fade, x, y);
	}

	public void drawAALine(GraphicsContextOps gc, int thickness, int fade, int x1, int y1, int x2, int y2, int startCap, int endCap) {
		AntiAliasedShapes.drawThickLine(this, gc, thickness, fade, x1, y1, x2, y2, startCap, endCap);
	}

	public void drawAACircle(GraphicsContextOps gc, int thickness, int fade, int x, int y, int diameter) {
		AntiAliasedShapes.drawCircle(this, gc, thickness, fade, x, y, diameter);
	}

	public void drawAACircleArc(GraphicsContextOps gc, int thickness, int fade, int x, int y, int diameter, float startAngle, float arcAngle, int startCap, int endCap) {
		// AntiAliasedShapes draws clockwise from its start to its end angle (the whole circle from
		// 0 to 0), around the center of the circle's square
		float start = Math.abs(arcAngle) >= 360 ? 0 : normalizeDegrees(arcAngle < 0 ? startAngle + arcAngle : startAngle);
		float end = Math.abs(arcAngle) >= 360 ? 0 : normalizeDegrees(start + Math.abs(arcAngle));
		// 0 for an even diameter and -0.5 for an odd one, so an odd circle is centered on the
		// middle of pixel (x, y). Example: diameter 5 gives -0.5, and x + 0.5 is passed.
		float center = (diameter >> 1) - diameter / 2f;
		// A negative sweep is drawn from the other end, so the caps swap with the ends.
		AntiAliasedShapes.drawArc(this, gc, thickness, fade, x - center, y - center, diameter / 2f, end, start, arcAngle < 0 ? startCap : endCap, arcAngle < 0 ? endCap : startCap);
	}

	public void drawAAEllipse(GraphicsContextOps gc, int thickness, int fade, int x, int y, int width, int height) {
		AntiAliasedShapes.drawEllipse(this, gc, thickness, fade, x, y, width, height);
	}

	public void drawThickLine(GraphicsContextOps gc, int thickness, int x1, int y1, int x2, int y2) {
		ShapeRenderer.drawThickLine(this, gc, thickness, x1, y1, x2, y2);
	}

	// ShapeRenderer places its circles and arcs by the top left corner of the circle's square.

	public void drawThickCircle(GraphicsContextOps gc, int thickness, int x, int y, int diameter) {
		// Turns the center into the top left of the square: diameter 5 at x = 10 gives 8.
		ShapeRenderer.drawCircle(this, gc, thickness, x - (diameter >> 1), y - (diameter >> 1), diameter);
	}

	public void drawThickCircleArc(GraphicsContextOps gc, int thickness, int x, int y, int diameter, float startAngle, float arcAngle) {
		ShapeRenderer.drawArc(this, gc, thickness, x - (diameter >> 1), y - (diameter >> 1), diameter, startAngle, arcAngle);
	}

	/**
	 * Draws the closed outline through the points of the list: length ints, x and y of each point.
	 */
	public void drawPolygon(GraphicsContextOps gc, NativeBuffer xys, int length) {
		// An odd length leaves the last int unread. A single point draws a line to itself, and
		// with no points the % is never reached.
		int points = length / 2;
		for (int i = 0; i < points; i++) {
			int next = (i + 1) % points;
			drawLine(gc, PixelBits.readIntAt(xys, 2 * i), PixelBits.readIntAt(xys, 2 * i + 1), PixelBits.readIntAt(xys, 2 * next), PixelBits.readIntAt(xys, 2 * next + 1));
		}
	}

	/**
	 * Fills the polygon of the point list (as drawPolygon reads it), outline included: each row
	 * between the pairs of its crossings with the edges (even-odd rule). The work buffer of the
	 * application is not needed here.
	 */
	public void fillPolygon(GraphicsContextOps gc, NativeBuffer xys, int length, NativeBuffer work) {
		int points = length / 2;
		// With no points the scan loop runs no rows, since top stays above bottom.
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i < points; i++) {
			top = Math.min(top, PixelBits.readIntAt(xys, 2 * i + 1));
			bottom = Math.max(bottom, PixelBits.readIntAt(xys, 2 * i + 1));
		}
		// Each edge adds at most one crossing per row, so points entries are enough.
		float[] crossings = new float[points];
		for (int y = top; y <= bottom; y++) {
			int count = 0;
			for (int i = 0; i < points; i++) {
				int next = (i + 1) % points;
				float x1 = PixelBits.readIntAt(xys, 2 * i);
				float y1 = PixelBits.readIntAt(xys, 2 * i + 1);
				float x2 = PixelBits.readIntAt(xys, 2 * next);
				float y2 = PixelBits.readIntAt(xys, 2 * next + 1);
				// each edge holds its upper end and not its lower one, so a vertex counts once
				if (y1 != y2 && y >= Math.min(y1, y2) && y < Math.max(y1, y2)) {
					// y1 != y2 has been checked above, so the division is never by zero;
					// horizontal edges add no crossing.
					crossings[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
				}
			}
			// After sorting, crossings 0-1, 2-3 and so on bound the inside spans.
			Arrays.sort(crossings, 0, count);
			for (int i = 0; i + 1 < count; i += 2) {
				drawHLineAlgorithm(gc, Math.round(crossings[i]), Math.round(crossings[i + 1]), y, true);
			}
		}
		// The outline is drawn last. The half-open edge rule leaves out the bottom row and
		// horizontal edges, and this puts them back.
		drawPolygon(gc, xys, length);
	}

	/**
	 * Draws the region of the image at (x, y) as it is.
	 */
	public void drawImage(GraphicsContextOps gc, SpriteHeader image, int x, int y, int srcX, int srcY, int width, int height, int alpha) {
		flipImage(gc, image, x, y, srcX, srcY, width, height, 0, alpha);
	}

	// the transforms (one bit each) that swap the axes, mirror the region's x and mirror its y
	private static final int SWAP_XY = 0xA6;
	private static final int MIRROR_X = 0xB8;
	private static final int MIRROR_Y = 0x74;

	/**
	 * Draws the region of the image with its top left corner at (x, y), turned by the transform
	 * (0 to 7, the IMAGETRANSFORM codes of LLDWPainter; 8 and 9 copy it as it is, forwards and
	 * backwards), cut to the image and to the clip.
	 */
	public void flipImage(GraphicsContextOps gc, SpriteHeader image, int x, int y, int srcX, int srcY, int width, int height, int transform, int alpha) {
		// the region's pixels in the image (inclusive corners, from the region's corner)
		int[] src = { Math.max(srcX, 0) - srcX, Math.max(srcY, 0) - srcY,
				Math.min(srcX + width, SpriteHeader.getWidth(image)) - srcX - 1, Math.min(srcY + height, SpriteHeader.getHeight(image)) - srcY - 1 };
		// Corners are relative to the region's corner and cut to the image. Example: srcX = -3,
		// width 10, image width 5 gives x from 3 to 7, which is image columns 0 to 4.
		if (src[0] > src[2] || src[1] > src[3]) {
			return;
		}
		// Maps the visible source rectangle to where the transform puts it, so it can be cut to
		// the clip in target coordinates.
		int[] dst = flipCorners(src, transform, width, height, false);
		dst[0] = Math.max(x + dst[0], GraphicsContextOps.getClipX1(gc)) - x;
		dst[1] = Math.max(y + dst[1], GraphicsContextOps.getClipY1(gc)) - y;
		dst[2] = Math.min(x + dst[2], GraphicsContextOps.getClipX2(gc)) - x;
		dst[3] = Math.min(y + dst[3], GraphicsContextOps.getClipY2(gc)) - y;
		if (dst[0] > dst[2] || dst[1] > dst[3]) {
			return;
		}
		// Maps the clipped target rectangle back, so only source pixels that land in the clip are
		// read.
		src = flipCorners(dst, transform, width, height, true);
		// a region moved within its own image to a place after it is copied backwards, so that
		// each pixel is read before it is covered
		if (transform == 0 && (y > srcY || (y == srcY && x > srcX)) && SpriteHeader.getIndex(gc) == SpriteHeader.getIndex(image)) {
			// This happens only for a plain copy within one image (same index); transform 9 copies
			// the region backwards.
			transform = 9;
		}
		// The source region in the image comes first, then the target rectangle in the context.
		// For transforms that swap axes, the two sizes are swapped between them.
		platformDrawRegion(image, srcX + src[0], srcY + src[1], src[2] - src[0] + 1, src[3] - src[1] + 1, 0, 0,
				gc, x + dst[0], y + dst[1], dst[2] - dst[0] + 1, dst[3] - dst[1] + 1, GraphicsContextOps.getColor(gc), alpha, transform);
	}

	/**
	 * Gives where the transform puts a rectangle (inclusive corners x1, y1, x2, y2) of the pixels
	 * of a region of the given size, or, inverse, where it takes it from.
	 */
	private static int[] flipCorners(int[] rect, int transform, int width, int height, boolean inverse) {
		// Bit n of each mask is set for transform n. SWAP_XY 0xA6 sets bits 1, 2, 5 and 7,
		// MIRROR_X 0xB8 sets 3, 4, 5 and 7, and MIRROR_Y 0x74 sets 2, 4, 5 and 6. Transforms 8 and
		// 9 lie past bit 7, so they map as the identity.
		boolean swap = ((SWAP_XY >> transform) & 1) != 0;
		int[] corners = new int[4];
		for (int i = 0; i < 4; i += 2) {
			int a = swap && inverse ? rect[i + 1] : rect[i];
			int b = swap && inverse ? rect[i] : rect[i + 1];
			a = ((MIRROR_X >> transform) & 1) != 0 ? width - 1 - a : a;
			b = ((MIRROR_Y >> transform) & 1) != 0 ? height - 1 - b : b;
			corners[i] = swap && !inverse ? b : a;
			corners[i + 1] = swap && !inverse ? a : b;
		}
		// Mirroring reverses the order of the corners. Example: x 0 to 2 in width 10 mirrored
		// gives 9 and 7, put back as 7 to 9.
		return new int[] { Math.min(corners[0], corners[2]), Math.min(corners[1], corners[3]),
				Math.max(corners[0], corners[2]), Math.max(corners[1], corners[3]) };
	}

	public void rotateImageNearestNeighbor(GraphicsContextOps gc, SpriteHeader image, int x, int y, int rotationX, int rotationY, float angle, int alpha, boolean onlyAlpha) {
		drawMappedImage(gc, image, rotation(x, y, rotationX, rotationY, angle), alpha, false, onlyAlpha);
	}

	public void rotateImageBilinear(GraphicsContextOps gc, SpriteHeader image, int x, int y, int rotationX, int rotationY, float angle, int alpha, boolean onlyAlpha) {
		drawMappedImage(gc, image, rotation(x, y, rotationX, rotationY, angle), alpha, true, onlyAlpha);
	}

	/**
	 * The map of the image drawn at (x, y) and turned by the angle (degrees, counterclockwise on
	 * the display) about the point (rotationX, rotationY).
	 */
	private static float[] rotation(int x, int y, int rotationX, int rotationY, float angle) {
		float cos = (float) Math.cos(Math.toRadians(angle));
		float sin = (float) Math.sin(Math.toRadians(angle));
		int dx = x - rotationX;
		int dy = y - rotationY;
		// The image origin lands at the pivot plus (dx, dy) turned. Rows grow downward, so -sin in
		// the y row turns the image counterclockwise on screen; an angle of 0 is just a move to
		// (x, y).
		return new float[] { cos, sin, cos * dx + sin * dy + rotationX, -sin, cos, cos * dy - sin * dx + rotationY, 0, 0, 1 };
	}

	public void scaleImageNearestNeighbor(GraphicsContextOps gc, SpriteHeader image, int x, int y, float factorX, float factorY, int alpha, boolean onlyAlpha) {
		// x = factorX * u + x and y = factorY * v + y, with no perspective.
		drawMappedImage(gc, image, new float[] { factorX, 0, x, 0, factorY, y, 0, 0, 1 }, alpha, false, onlyAlpha);
	}

	public void scaleImageBilinear(GraphicsContextOps gc, SpriteHeader image, int x, int y, float factorX, float factorY, int alpha, boolean onlyAlpha) {
		drawMappedImage(gc, image, new float[] { factorX, 0, x, 0, factorY, y, 0, 0, 1 }, alpha, true, onlyAlpha);
	}

	/**
	 * Draws the image onto the quadrilateral of the four points of xys (x and y of the corners
	 * that take the image's top left, top right, bottom right and bottom left corners): through
	 * ImageRotator when two of its sides lie along the axes, else through the perspective map of
	 * the image's rectangle onto it. The map is worked out from the points, not read from matrix.
	 */
	public void drawDeformedImage(GraphicsContextOps gc, SpriteHeader image, NativeBuffer xys, NativeBuffer matrix) {
		// 0xFF is full opacity. When ImageRotator handles the quad, the perspective path below is
		// skipped.
		if (ImageRotator.copyRotatedBlock(this, image, gc, xys, 0xFF)) {
			return;
		}
		float[] p = new float[8];
		for (int i = 0; i < 8; i++) {
			p[i] = PixelBits.readIntAt(xys, i);
		}
		// the map of the unit square onto the points, scaled to the image
		float sx = p[0] - p[2] + p[4] - p[6];
		// The points are, in order, top left (p0, p1), top right (p2, p3), bottom right (p4, p5)
		// and bottom left (p6, p7). When sx and sy are both 0 the quad is a parallelogram, g = h =
		// 0, and the map is affine.
		float sy = p[1] - p[3] + p[5] - p[7];
		float den = (p[2] - p[4]) * (p[7] - p[5]) - (p[6] - p[4]) * (p[3] - p[5]);
		float g = (sx * (p[7] - p[5]) - (p[6] - p[4]) * sy) / den;
		float h = ((p[2] - p[4]) * sy - sx * (p[3] - p[5])) / den;
		float width = SpriteHeader.getWidth(image);
		float height = SpriteHeader.getHeight(image);
		// Dividing the u and v columns by width and height stretches the unit square to the
		// image's size in pixels.
		drawMappedImage(gc, image, new float[] { (p[2] - p[0] + g * p[2]) / width, (p[6] - p[0] + h * p[6]) / height, p[0],
				(p[3] - p[1] + g * p[3]) / width, (p[7] - p[1] + h * p[7]) / height, p[1], g / width, h / height, 1 }, 0xFF, false, false);
	}

	/**
	 * Draws the image through the map m of its points (u, v) to the target's: x = (m0 u + m1 v +
	 * m2) / w and y = (m3 u + m4 v + m5) / w with w = m6 u + m7 v + m8. Each pixel of the clip
	 * that the image covers takes the color of the image at the point that maps to its center:
	 * the nearest pixel's or, bilinear, its four neighbours' weighted by nearness. With onlyAlpha
	 * the image gives only the opacity of the context's color.
	 */
	protected void drawMappedImage(GraphicsContextOps gc, SpriteHeader image, float[] m, int alpha, boolean bilinear, boolean onlyAlpha) {
		int width = SpriteHeader.getWidth(image);
		int height = SpriteHeader.getHeight(image);
		float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		// Maps the image's four corners, (0,0), (w,0), (w,h) and (0,h), to get the bounding box of
		// the target.
		for (int i = 0; i < 4; i++) {
			int u = i == 1 || i == 2 ? width : 0;
			int v = i >= 2 ? height : 0;
			float w = m[6] * u + m[7] * v + m[8];
			float x = (m[0] * u + m[1] * v + m[2]) / w;
			float y = (m[3] * u + m[4] * v + m[5]) / w;
			box = new float[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
		}
		// the inverse map (the adjugate of m)
		float[] n = { m[4] * m[8] - m[5] * m[7], m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
				m[5] * m[6] - m[3] * m[8], m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
				m[3] * m[7] - m[4] * m[6], m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3] };
		int color = GraphicsContextOps.getColor(gc);
		ImageUtilsStruct struct = platformImageUtilsGetStruct();
		platformImageUtilsPrepareCopy(struct, image, gc, color, alpha);
		// ceil - 1 and floor take in every pixel the box touches, cut to the clip.
		int x2 = Math.min((int) Math.ceil(box[2]) - 1, GraphicsContextOps.getClipX2(gc));
		int y2 = Math.min((int) Math.ceil(box[3]) - 1, GraphicsContextOps.getClipY2(gc));
		for (int y = Math.max((int) Math.floor(box[1]), GraphicsContextOps.getClipY1(gc)); y <= y2; y++) {
			for (int x = Math.max((int) Math.floor(box[0]), GraphicsContextOps.getClipX1(gc)); x <= x2; x++) {
				// The adjugate is the inverse times the determinant; that factor is in u, v and w
				// alike, so it cancels in the divisions.
				float w = n[6] * (x + 0.5f) + n[7] * (y + 0.5f) + n[8];
				float u = (n[0] * (x + 0.5f) + n[1] * (y + 0.5f) + n[2]) / w;
				float v = (n[3] * (x + 0.5f) + n[4] * (y + 0.5f) + n[5]) / w;
				// Bilinear reading shifts by half a pixel so pixel centers fall on whole
				// coordinates. The nearest-pixel path tests u and v >= 0 before truncating, so
				// -0.5 does not round toward 0 into the image.
				int argb = bilinear ? readBilinear(struct, u - 0.5f, v - 0.5f, width, height)
						: u >= 0 && v >= 0 && u < width && v < height ? platformImageUtilsRead(struct, (int) u, (int) v) : 0;
				// Points outside the image draw argb 0. With onlyAlpha, only the alpha comes from
				// the image and the RGB is the context's color.
				platformImageUtilsDraw(struct, onlyAlpha ? (argb & 0xFF000000) | (color & 0xFFFFFF) : argb, x, y);
			}
		}
	}

	/**
	 * Reads the color at a point of the image between its pixels: the four pixels around it
	 * weighted by nearness, their colors by their opacity; pixels out of the image are
	 * transparent.
	 */
	private int readBilinear(ImageUtilsStruct struct, float u, float v, int width, int height) {
		int u0 = (int) Math.floor(u);
		int v0 = (int) Math.floor(v);
		float[] sum = new float[4];
		for (int i = 0; i < 4; i++) {
			int pu = u0 + (i & 1);
			int pv = v0 + (i >> 1);
			if (pu >= 0 && pv >= 0 && pu < width && pv < height) {
				int argb = platformImageUtilsRead(struct, pu, pv);
				// Each weight is the area times the pixel's alpha, so transparent neighbours lend
				// no color.
				float weight = ((i & 1) == 0 ? 1 - u + u0 : u - u0) * ((i >> 1) == 0 ? 1 - v + v0 : v - v0) * (argb >>> 24);
				sum[0] += weight;
				for (int c = 1; c < 4; c++) {
					sum[c] += weight * ((argb >>> (24 - 8 * c)) & 0xFF);
				}
			}
		}
		// When every neighbour is transparent or outside the image, 0 is returned and there is no
		// division by zero.
		if (sum[0] == 0) {
			return 0;
		}
		// Example: halfway between an opaque red pixel and a fully transparent one, sum0 = 127.5,
		// alpha rounds to 128, and red stays 255 instead of darkening.
		return (Math.round(sum[0]) << 24) | (Math.round(sum[1] / sum[0]) << 16) | (Math.round(sum[2] / sum[0]) << 8) | Math.round(sum[3] / sum[0]);
	}

	/**
	 * Makes a new image of the given size and format for the given context and clips the context
	 * to it. Its pixels start as a cleared buffer holds them (0 in the format), written through
	 * {@link #platformImageUtilsSet}, which writes to this image until the next image is made or
	 * {@link #platformFinalizeOffscreen()}; an image whose format holds no alpha is fully opaque.
	 *
	 * @return 0, or a negative value when the platform cannot make it.
	 */
	public int openOffScreen(int width, int height, byte format, GraphicsContextOps gc) {
		// Unlike convertImage, this asks for the alpha to be cleared.
		int result = openOffScreenAlgorithm(width, height, format, gc, true);
		if (result < 0) {
			return result;
		}
		GraphicsContextOps.resetClip(gc);
		// Buffered formats are left to their provider and not cleared pixel by pixel.
		if (!ImageFormats.needsBufferedImage(format)) {
			ImageUtilsStruct struct = platformImageUtilsGetStruct();
			// Uses the struct as it stands, with no prepare call.
			for (int y = height; --y >= 0;) {
				for (int x = width; --x >= 0;) {
					platformImageUtilsSet(struct, 0, x, y);
				}
			}
			// Every pixel holds the same value, so one read tells for all. A format without alpha
			// reads back opaque.
			if (width > 0 && height > 0 && (platformReadARGBPixel(gc, 0, 0) >>> 24) == 0xFF) {
				platformSetFullyOpaque(gc);
			}
		}
		return result;
	}

	/**
	 * Frees the image and marks it closed (the LOCKED flag), so that later calls refuse it.
	 */
	public void closeOffScreen(SpriteHeader image) {
		// The platform frees the image before the header is marked closed.
		platformDisposeOffscreen(image);
		SpriteHeader.unlock(image);
	}

	/**
	 * Makes dst a new image of the given size and format holding the pixels of src converted to
	 * that format. As in {@link #getARGB}, offset and scanLength place the region in src: it starts
	 * at the pixel of index offset in lines of scanLength pixels. A format of a buffered image is
	 * not drawn by pixels: its image is made and left to its provider.
	 *
	 * @return 0, or a negative value when the platform cannot make the image.
	 */
	public int convertImage(SpriteHeader src, int width, int height, int offset, int scanLength, byte format, SpriteHeader dst) {
		// Alpha is not cleared here, since every pixel is about to be written from src.
		int result = openOffScreenAlgorithm(width, height, format, dst, false);
		if (result < 0 || ImageFormats.needsBufferedImage(format)) {
			return result;
		}
		// The start index is split into a column and a row. Example: offset 23, scanLength 10
		// gives (3, 2). A scanLength of 0 throws ArithmeticException.
		platformConvertImage(src, dst, offset % scanLength, offset / scanLength, width, height, 0, 0);
		platformFinalizeOffscreen();
		return result;
	}

	/**
	 * Tells whether the image of the context has a pixel that is not opaque.
	 */
	public boolean isTransparent(GraphicsContextOps gc) {
		// The flag set by platformSetFullyOpaque skips the scan; otherwise the first non-opaque
		// pixel ends it.
		if (platformIsFullyOpaque(gc)) {
			return false;
		}
		for (int y = SpriteHeader.getHeight(gc); --y >= 0;) {
			for (int x = SpriteHeader.getWidth(gc); --x >= 0;) {
				if ((platformReadARGBPixel(gc, x, y) >>> 24) != 0xFF) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the image of the raw format (see {@link ImageData}) that the length bytes of the buffer
	 * hold into the given image header: its handle, size and format. A raw image keeps the format
	 * of its data.
	 *
	 * @return 0, or -3 when the data is no raw image.
	 */
	public int loadRAWImage(NativeBuffer buffer, int length, boolean isRaw, boolean useAlpha, byte alpha, SpriteHeader image) {
		int result = platformLoadRAWImage(buffer, length, image);
		// On a negative result the header is left as it was.
		if (result >= 0) {
			int address = buffer.getAddress();
			image.writeChar(SpriteHeader.OFFSET_WIDTH, buffer.readChar(address + ImageData.OFFSET_WIDTH));
			image.writeChar(SpriteHeader.OFFSET_HEIGHT, buffer.readChar(address + ImageData.OFFSET_HEIGHT));
			image.writeByte(SpriteHeader.OFFSET_KIND, buffer.readByte(address + ImageData.OFFSET_FORMAT));
			image.writeByte(SpriteHeader.OFFSET_FLAGS, (byte) 0);
		}
		return result;
	}

	/**
	 * Decodes the encoded image (PNG, BMP or a format the host decodes) that the length bytes of
	 * the buffer hold with the decoders of the build, into a new image of the given format (-128:
	 * the decoder's own format).
	 *
	 * @return 0, or the negative result of the decoders.
	 */
	public int loadImage(NativeBuffer buffer, int length, byte format, SpriteHeader image) {
		// Called on every load, before each decode.
		ImageDecoderTable.initDecoders();
		return ImageDecoderTable.decodeImage(this, buffer, length, format, image);
	}

	/**
	 * Checks the font resource (its layout is told in {@link FontHeader}) and writes the font's
	 * attributes into the font context (see {@link FontAttributes#setAttributes}).
	 *
	 * @return 0, or -5 when the resource does not start with the font signature.
	 */
	public int fillFontData(NativeBuffer font, FontAttributes attributes) {
		FontHeader header = NativeStructures.getFontHeader(font);
		if (!FontHeader.hasFontSignature(header)) {
			return -5;
		}
		FontAttributes.setAttributes(attributes, header);
		return 0;
	}

	/**
	 * Writes the font's attributes into the descriptor, at the offsets they have in the font
	 * context.
	 *
	 * @return 0, or -6 when there is no font (a closed one).
	 */
	public int getFontDescriptor(NativeBuffer font, NativeBuffer descriptor) {
		if (font == null) {
			return -6;
		}
		FontAttributes.setAttributes(new FontAttributes(descriptor, 0), NativeStructures.getFontHeader(font));
		return 0;
	}

	/**
	 * Writes the font's identifiers that are not 0 into the int array, as the font holds them
	 * (big-endian; the caller turns them into ints).
	 *
	 * @return the number of identifiers written.
	 */
	public int getFontIdentifiers(NativeBuffer font, NativeBuffer identifiers) {
		FontHeader header = NativeStructures.getFontHeader(font);
		int count = 0;
		// Reads 4-byte ints from the first identifier offset up to and including the second.
		for (int offset = FontHeader.OFFSET_FIRST_IDENTIFIER; offset <= FontHeader.OFFSET_SECOND_IDENTIFIER; offset += 4) {
			int identifier = header.readInt(offset);
			if (identifier != 0) {
				// Zero identifiers are skipped, so the written ones stay packed from index 0.
				identifiers.writeInt(identifiers.getAddress() + (count++ << 2), identifier);
			}
		}
		return count;
	}

	/**
	 * Sums the advance widths of the glyphs of the chars.
	 */
	public int stringWidth(FontHeader font, NativeBuffer chars, int length) {
		int width = 0;
		for (int i = 0; i < length; i++) {
			// Chars are 2 bytes each, hence i << 1. A char with no glyph (entry < 0) adds 0.
			width += getAdvance(font, FontHeader.getGlyphEntry(font, chars.readChar(chars.getAddress() + (i << 1))));
		}
		return width;
	}

	/**
	 * Draws the glyphs of the chars one after the other in the context's color, (x, y) being the
	 * top-left corner of the first char's cell.
	 */
	public void drawString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length) {
		drawGlyphs(gc, font, x, y, chars, length, 1, 1, true);
	}

	public void drawChar(GraphicsContextOps gc, FontHeader font, int x, int y, char character) {
		drawGlyph(gc, font, FontHeader.getGlyphEntry(font, character), x, y, 1, 1, 0, 0, 0, 0xFF, true);
	}

	/**
	 * Draws a string whose context {@link #initializeRenderableStringSNIContext} has set: as
	 * {@link #drawString}.
	 */
	public void drawRenderableString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length, int width, NativeBuffer context) {
		drawString(gc, font, x, y, chars, length);
	}

	/**
	 * Writes the width of the string (as {@link #stringWidth}) at the start of its context.
	 *
	 * @return the width.
	 */
	public int initializeRenderableStringSNIContext(FontHeader font, NativeBuffer chars, int length, NativeBuffer context) {
		int width = stringWidth(font, chars, length);
		context.writeInt(context.getAddress(), width);
		return width;
	}

	/**
	 * Draws the char as {@link #drawChar} does, rotated by angle degrees (counterclockwise on the
	 * display) about the point (rotationX, rotationY) of the context and made more transparent by
	 * alpha (0 to 255). Glyphs hold only alpha, so onlyAlpha changes nothing.
	 */
	public void drawCharWithRotation(FontHeader font, char character, int x, int y, GraphicsContextOps gc, int rotationX, int rotationY, float angle, int alpha, boolean nearestNeighbor, boolean onlyAlpha) {
		drawGlyph(gc, font, FontHeader.getGlyphEntry(font, character), x, y, 1, 1, rotationX, rotationY, angle, alpha, nearestNeighbor);
	}

	/**
	 * Draws the string as {@link #drawString} does, scaled by the ratios stringWidth across and
	 * stringHeight down from (x, y), with bilinear interpolation.
	 */
	public void drawDeformedString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length, int width, float stringWidth, float stringHeight, NativeBuffer context) {
		drawGlyphs(gc, font, x, y, chars, length, stringWidth, stringHeight, false);
	}

	private void drawGlyphs(GraphicsContextOps gc, FontHeader font, float x, int y, NativeBuffer chars, int length, float scaleX, float scaleY, boolean nearestNeighbor) {
		for (int i = 0; i < length; i++) {
			int entry = FontHeader.getGlyphEntry(font, chars.readChar(chars.getAddress() + (i << 1)));
			drawGlyph(gc, font, entry, x, y, scaleX, scaleY, 0, 0, 0, 0xFF, nearestNeighbor);
			// x is a float, so scaled advances add up without rounding drift from glyph to glyph.
			x += getAdvance(font, entry) * scaleX;
		}
	}

	private static int getAdvance(FontHeader font, int entry) {
		// A negative entry means no glyph and advances 0.
		return entry < 0 ? 0 : FontSizes.getAdvance(entry, FontHeader.hasWideEntries(font));
	}

	/*
	 * Draws the glyph of the entry (-1: none) in the context's color, the top-left corner of its
	 * cell at (x, y), scaled, then rotated about the pivot. Each pixel of the clip whose center
	 * comes from a point of the glyph takes the coverage there: the nearest pixel's, or the
	 * bilinear mix of the four nearest ones (pixels out of the glyph cover nothing).
	 */
	private void drawGlyph(GraphicsContextOps gc, FontHeader font, int entry, float x, float y, float scaleX, float scaleY, int pivotX, int pivotY, float angle, int alpha, boolean nearestNeighbor) {
		boolean wide = FontHeader.hasWideEntries(font);
		int width = entry < 0 ? 0 : FontSizes.getBitmapWidth(entry, wide);
		int height = entry < 0 ? 0 : FontSizes.getBitmapHeight(entry, wide);
		// No glyph, or an empty bitmap, returns before any header is allocated.
		if (width == 0 || height == 0) {
			return;
		}
		// the glyph's top-left corner from the pivot
		float left = x + FontSizes.getOffsetX(entry, wide) * scaleX - pivotX;
		// The cell corner plus the glyph's offset, scaled and made relative to the pivot, so the
		// rotation below turns about the pivot.
		float top = y + FontSizes.getOffsetY(entry, wide) * scaleY - pivotY;
		float cos = (float) Math.cos(Math.toRadians(angle));
		float sin = (float) Math.sin(Math.toRadians(angle));
		// A header is allocated for every glyph and freed after drawing.
		NativeBuffer buffer = NativeMemory.allocate(SpriteHeader.OFFSET_END);
		SpriteHeader glyph = new SpriteHeader(buffer, 0);
		// The glyph's bitmap becomes the image index of the temporary header.
		SpriteHeader.setIndex(glyph, FontHeader.getGlyphBitmap(font, entry));
		glyph.writeChar(SpriteHeader.OFFSET_WIDTH, (char) width);
		glyph.writeChar(SpriteHeader.OFFSET_HEIGHT, (char) height);
		glyph.writeByte(SpriteHeader.OFFSET_KIND, FontHeader.getFormatCode(font));
		// Same form as rotation(), with the scale applied before turning. onlyAlpha is true
		// because glyph pixels are coverage and the color comes from the context.
		drawMappedImage(gc, glyph, new float[] { scaleX * cos, scaleY * sin, pivotX + left * cos + top * sin,
				-scaleX * sin, scaleY * cos, pivotY - left * sin + top * cos, 0, 0, 1 }, alpha, !nearestNeighbor, true);
		// drawMappedImage is done with the header by now, so it can be freed.
		NativeMemory.free(buffer);
	}

	// display queries

	protected abstract byte platformGetLCDFormat();

	protected abstract int platformGetLCDWidth();

	protected abstract int platformGetLCDHeight();

	protected abstract int platformGetNbColors();

	protected abstract int getImageDataAlignment();

	/**
	 * Gets the identifier of the drawer of the given image format: 0 for the display's format, -1
	 * when no drawer draws it.
	 */
	protected abstract int platformGetDrawerIdentifier(byte format);

	public abstract int getNbBitsPerPixel();

	public abstract boolean isColor();

	public abstract boolean isDoubleBuffered();

	public abstract boolean hasBacklight();

	public abstract int getBacklight();

	public abstract void setBacklight(int backlight);

	public abstract int getContrast();

	public abstract void setContrast(int contrast);

	// colors

	public abstract int argbColorToAvailableColor(int argb);

	public abstract int availableColorToARGBColor(int color);

	public abstract int getDisplayColor(int argb);

	public abstract boolean platformPrepareBlending(IntArrayRef alphaColor, IntArrayRef srcColor);

	// display and images

	public abstract boolean platformInitialize(SpriteHeader image);

	public abstract void platformNotifySMicroUIGraphicsContextChanged(GraphicsContextOps gc);

	public abstract void platformNotifyDrawingSoft(GraphicsContextOps gc);

	public abstract int platformGetGraphicsBufferMemoryWidth();

	public abstract int platformGetGraphicsBufferMemoryHeight();

	protected abstract int platformInitNewImage(SpriteHeader image, NativeBuffer buffer, int forceAlphaCleared, int forceForegroundToAlpha, int transparentColor);

	protected abstract void platformAdjustNewImageCharacteristics(byte format, int transparentColor, int colorToBeMadeTransparent, IntArrayRef colors, IntArrayRef dstColors);

	public abstract void platformFinalizeOffscreen();

	public abstract void platformDisposeOffscreen(SpriteHeader image);

	public abstract int platformBackendDecodeImage(NativeBuffer buffer, int length, byte format, SpriteHeader image);

	public abstract int platformLoadRAWImage(NativeBuffer buffer, int length, SpriteHeader image);

	public abstract int platformGetMemWH(SpriteHeader image);

	protected abstract int platformGetMemWHInBytes(byte format, int width, int height, int size);

	public abstract int platformGetImageDataAddress(SpriteHeader image);

	public abstract void platformLinkImage(SpriteHeader image, int address, boolean subSampled);

	public abstract boolean platformIsFullyOpaque(SpriteHeader image);

	public abstract void platformSetFullyOpaque(SpriteHeader image);

	public abstract void platformConvertImage(SpriteHeader src, SpriteHeader dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY);

	public abstract void dispose();

	// pixels

	public abstract void platformDrawARGBPixel(SpriteHeader image, int x, int y, int argb);

	public abstract void platformDrawLCDPixel(SpriteHeader image, int x, int y, int color);

	public abstract int platformReadARGBPixel(SpriteHeader image, int x, int y);

	public abstract void platformFillRect(GraphicsContextOps gc, int x1, int y1, int x2, int y2, int color);

	public abstract void platformDrawHLine(GraphicsContextOps gc, int x1, int x2, int y, int color);

	public abstract void platformDrawVLine(GraphicsContextOps gc, int x, int y1, int y2, int color);

	public abstract void platformDrawRegion(SpriteHeader image, int dstX, int dstY, int dstWidth, int dstHeight, int dstFill, int dstClipping, GraphicsContextOps gc, int srcX, int srcY, int srcWidth, int srcHeight, int srcFormat, int alpha, int transform);

	// pixel copies between images

	public abstract ImageUtilsStruct platformImageUtilsGetStruct();

	public abstract void platformImageUtilsPrepareCopy(ImageUtilsStruct struct, SpriteHeader src, SpriteHeader dst, int color, int alpha);

	public abstract void platformImageUtilsPrepareRead(ImageUtilsStruct struct, SpriteHeader image, int color);

	public abstract void platformImageUtilsPrepareDraw(ImageUtilsStruct struct, SpriteHeader image, int alpha);

	public abstract void platformImageUtilsPrepareSet(ImageUtilsStruct struct, SpriteHeader image);

	public abstract void platformImageUtilsCopy(ImageUtilsStruct struct, int srcX, int srcY, int dstX, int dstY);

	public abstract int platformImageUtilsRead(ImageUtilsStruct struct, int x, int y);

	public abstract void platformImageUtilsDraw(ImageUtilsStruct struct, int argb, int x, int y);

	public abstract void platformImageUtilsSet(ImageUtilsStruct struct, int argb, int x, int y);
}
