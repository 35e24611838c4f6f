package com.fenreren.engine;

import core.memory.ImageUtilsStruct;
import core.refs.IntArrayRef;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

import com.fenreren.display.font.FontAttributes;
import com.fenreren.display.font.FontHeader;
import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.SpriteHeader;

/**
 * The graphics engine of the display system: the display's queries and colors, the display
 * context and the images, drawn through the platform hooks of its subclasses. The engine made
 * last is {@link #Instance}.
 */
public abstract class AbstractGraphicsEngine {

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
		gc.writeChar(SpriteHeader.OFFSET_X, (char) platformGetLCDWidth());
		gc.writeChar(SpriteHeader.OFFSET_Y, (char) platformGetLCDHeight());
		gc.writeByte(SpriteHeader.OFFSET_KIND, getFormat());
		// the ACTIVE flag marks the display image (see GraphicsSupport.isLCD)
		gc.writeByte(SpriteHeader.OFFSET_FLAGS, (byte) 1);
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
	 * @return 0, or a negative value when the platform cannot make it.
	 */
	public int openOffScreenAlgorithm(int width, int height, byte format, SpriteHeader image, boolean forceAlphaCleared) {
		image.writeChar(SpriteHeader.OFFSET_X, (char) width);
		image.writeChar(SpriteHeader.OFFSET_Y, (char) height);
		image.writeByte(SpriteHeader.OFFSET_KIND, format);
		image.writeByte(SpriteHeader.OFFSET_FLAGS, (byte) 0);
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
				memory.writeInt(address + ((offset + j * stride + i) << 2), platformReadARGBPixel(image, x + i, y + j));
			}
		}
	}

	/**
	 * Draws a pixel in the context's color when it lies in the clip.
	 */
	public void drawPixel(GraphicsContextOps gc, int x, int y) {
		if (x >= GraphicsContextOps.getClipX1(gc) && x <= GraphicsContextOps.getClipX2(gc)
				&& y >= GraphicsContextOps.getClipY1(gc) && y <= GraphicsContextOps.getClipY2(gc)) {
			platformFillRect(gc, x, y, x, y, GraphicsContextOps.getColor(gc));
		}
	}

	/**
	 * Fills the part of the rectangle that lies in the clip with the context's color.
	 */
	public void fillRect(GraphicsContextOps gc, int x, int y, int width, int height) {
		int x1 = Math.max(x, GraphicsContextOps.getClipX1(gc));
		int y1 = Math.max(y, GraphicsContextOps.getClipY1(gc));
		int x2 = Math.min(x + width - 1, GraphicsContextOps.getClipX2(gc));
		int y2 = Math.min(y + height - 1, GraphicsContextOps.getClipY2(gc));
		if (x1 <= x2 && y1 <= y2) {
			platformFillRect(gc, x1, y1, x2, y2, GraphicsContextOps.getColor(gc));
		}
	}

	// drawings of the later issues

	public void drawLine(GraphicsContextOps gc, int x1, int y1, int x2, int y2) {
		throw new UnsupportedOperationException("drawLine: issue 5 (shapes)");
	}

	public void drawHLine(GraphicsContextOps gc, int x, int y, int width) {
		throw new UnsupportedOperationException("drawHLine: issue 5 (shapes)");
	}

	public void drawVLine(GraphicsContextOps gc, int x, int y, int height) {
		throw new UnsupportedOperationException("drawVLine: issue 5 (shapes)");
	}

	public void drawRect(GraphicsContextOps gc, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("drawRect: issue 5 (shapes)");
	}

	public void drawRoundRect(GraphicsContextOps gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		throw new UnsupportedOperationException("drawRoundRect: issue 5 (shapes)");
	}

	public void fillRoundRect(GraphicsContextOps gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		throw new UnsupportedOperationException("fillRoundRect: issue 5 (shapes)");
	}

	public void drawArc(GraphicsContextOps gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		throw new UnsupportedOperationException("drawArc: issue 5 (shapes)");
	}

	public void fillArc(GraphicsContextOps gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		throw new UnsupportedOperationException("fillArc: issue 5 (shapes)");
	}

	public void drawEllipse(GraphicsContextOps gc, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("drawEllipse: issue 5 (shapes)");
	}

	public void fillEllipse(GraphicsContextOps gc, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("fillEllipse: issue 5 (shapes)");
	}

	public void drawCircle(GraphicsContextOps gc, int x, int y, int diameter) {
		throw new UnsupportedOperationException("drawCircle: issue 5 (shapes)");
	}

	public void fillCircle(GraphicsContextOps gc, int x, int y, int diameter) {
		throw new UnsupportedOperationException("fillCircle: issue 5 (shapes)");
	}

	public void drawAAPoint(GraphicsContextOps gc, int thickness, int fade, int x, int y) {
		throw new UnsupportedOperationException("drawAAPoint: issue 5 (shapes)");
	}

	public void drawAALine(GraphicsContextOps gc, int thickness, int fade, int x1, int y1, int x2, int y2, int startCap, int endCap) {
		throw new UnsupportedOperationException("drawAALine: issue 5 (shapes)");
	}

	public void drawAACircle(GraphicsContextOps gc, int thickness, int fade, int x, int y, int diameter) {
		throw new UnsupportedOperationException("drawAACircle: issue 5 (shapes)");
	}

	public void drawAACircleArc(GraphicsContextOps gc, int thickness, int fade, int x, int y, int diameter, float startAngle, float arcAngle, int startCap, int endCap) {
		throw new UnsupportedOperationException("drawAACircleArc: issue 5 (shapes)");
	}

	public void drawAAEllipse(GraphicsContextOps gc, int thickness, int fade, int x, int y, int width, int height) {
		throw new UnsupportedOperationException("drawAAEllipse: issue 5 (shapes)");
	}

	public void drawThickLine(GraphicsContextOps gc, int thickness, int x1, int y1, int x2, int y2) {
		throw new UnsupportedOperationException("drawThickLine: issue 5 (shapes)");
	}

	public void drawThickCircle(GraphicsContextOps gc, int thickness, int x, int y, int diameter) {
		throw new UnsupportedOperationException("drawThickCircle: issue 5 (shapes)");
	}

	public void drawThickCircleArc(GraphicsContextOps gc, int thickness, int x, int y, int diameter, float startAngle, float arcAngle) {
		throw new UnsupportedOperationException("drawThickCircleArc: issue 5 (shapes)");
	}

	public void drawPolygon(GraphicsContextOps gc, NativeBuffer xys, int length) {
		throw new UnsupportedOperationException("drawPolygon: issue 5 (shapes)");
	}

	public void fillPolygon(GraphicsContextOps gc, NativeBuffer xys, int length, NativeBuffer work) {
		throw new UnsupportedOperationException("fillPolygon: issue 5 (shapes)");
	}

	public void drawImage(GraphicsContextOps gc, SpriteHeader image, int x, int y, int srcX, int srcY, int width, int height, int alpha) {
		throw new UnsupportedOperationException("drawImage: issue 6 (images)");
	}

	public void flipImage(GraphicsContextOps gc, SpriteHeader image, int x, int y, int srcX, int srcY, int width, int height, int transform, int alpha) {
		throw new UnsupportedOperationException("flipImage: issue 6 (images)");
	}

	public void rotateImageNearestNeighbor(GraphicsContextOps gc, SpriteHeader image, int x, int y, int rotationX, int rotationY, float angle, int alpha, boolean onlyAlpha) {
		throw new UnsupportedOperationException("rotateImageNearestNeighbor: issue 6 (images)");
	}

	public void rotateImageBilinear(GraphicsContextOps gc, SpriteHeader image, int x, int y, int rotationX, int rotationY, float angle, int alpha, boolean onlyAlpha) {
		throw new UnsupportedOperationException("rotateImageBilinear: issue 6 (images)");
	}

	public void scaleImageNearestNeighbor(GraphicsContextOps gc, SpriteHeader image, int x, int y, float factorX, float factorY, int alpha, boolean onlyAlpha) {
		throw new UnsupportedOperationException("scaleImageNearestNeighbor: issue 6 (images)");
	}

	public void scaleImageBilinear(GraphicsContextOps gc, SpriteHeader image, int x, int y, float factorX, float factorY, int alpha, boolean onlyAlpha) {
		throw new UnsupportedOperationException("scaleImageBilinear: issue 6 (images)");
	}

	public void drawDeformedImage(GraphicsContextOps gc, SpriteHeader image, NativeBuffer xys, NativeBuffer matrix) {
		throw new UnsupportedOperationException("drawDeformedImage: issue 6 (images)");
	}

	public int openOffScreen(int width, int height, byte format, GraphicsContextOps gc) {
		throw new UnsupportedOperationException("openOffScreen: issue 6 (images)");
	}

	public void closeOffScreen(SpriteHeader image) {
		throw new UnsupportedOperationException("closeOffScreen: issue 6 (images)");
	}

	public int convertImage(SpriteHeader src, int width, int height, int offset, int scanLength, byte format, SpriteHeader dst) {
		throw new UnsupportedOperationException("convertImage: issue 6 (images)");
	}

	public boolean isTransparent(GraphicsContextOps gc) {
		throw new UnsupportedOperationException("isTransparent: issue 6 (images)");
	}

	public int loadRAWImage(NativeBuffer buffer, int length, boolean isRaw, boolean useAlpha, byte alpha, SpriteHeader image) {
		throw new UnsupportedOperationException("loadRAWImage: issue 7 (image loading)");
	}

	public int loadImage(NativeBuffer buffer, int length, byte alpha, SpriteHeader image) {
		throw new UnsupportedOperationException("loadImage: issue 7 (image loading)");
	}

	public int fillFontData(NativeBuffer font, FontAttributes attributes) {
		throw new UnsupportedOperationException("fillFontData: issue 8 (fonts)");
	}

	public int getFontDescriptor(NativeBuffer font, NativeBuffer descriptor) {
		throw new UnsupportedOperationException("getFontDescriptor: issue 8 (fonts)");
	}

	public int getFontIdentifiers(NativeBuffer font, NativeBuffer identifiers) {
		throw new UnsupportedOperationException("getFontIdentifiers: issue 8 (fonts)");
	}

	public int stringWidth(FontHeader font, NativeBuffer chars, int length) {
		throw new UnsupportedOperationException("stringWidth: issue 8 (fonts)");
	}

	public void drawString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length) {
		throw new UnsupportedOperationException("drawString: issue 8 (fonts)");
	}

	public void drawChar(GraphicsContextOps gc, FontHeader font, int x, int y, char character) {
		throw new UnsupportedOperationException("drawChar: issue 8 (fonts)");
	}

	public void drawRenderableString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length, int width, NativeBuffer context) {
		throw new UnsupportedOperationException("drawRenderableString: issue 8 (fonts)");
	}

	public int initializeRenderableStringSNIContext(FontHeader font, NativeBuffer chars, int length, NativeBuffer context) {
		throw new UnsupportedOperationException("initializeRenderableStringSNIContext: issue 8 (fonts)");
	}

	public void drawCharWithRotation(FontHeader font, char character, int x, int y, GraphicsContextOps gc, int rotationX, int rotationY, float angle, int alpha, boolean nearestNeighbor, boolean onlyAlpha) {
		throw new UnsupportedOperationException("drawCharWithRotation: issue 8 (fonts)");
	}

	public void drawDeformedString(GraphicsContextOps gc, FontHeader font, int x, int y, NativeBuffer chars, int length, int width, float stringWidth, float stringHeight, NativeBuffer context) {
		throw new UnsupportedOperationException("drawDeformedString: issue 8 (fonts)");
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

	public abstract int platformBackendDecodeImage(NativeBuffer buffer, int offset, byte format, SpriteHeader image);

	public abstract int platformLoadRAWImage(NativeBuffer buffer, int offset, SpriteHeader image);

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

	public abstract void platformImageUtilsPrepareCopy(ImageUtilsStruct struct, SpriteHeader src, SpriteHeader dst, int srcFormat, int dstFormat);

	public abstract void platformImageUtilsPrepareRead(ImageUtilsStruct struct, SpriteHeader image, int format);

	public abstract void platformImageUtilsPrepareDraw(ImageUtilsStruct struct, SpriteHeader image, int format);

	public abstract void platformImageUtilsPrepareSet(ImageUtilsStruct struct, SpriteHeader image);

	public abstract void platformImageUtilsCopy(ImageUtilsStruct struct, int srcX, int srcY, int dstX, int dstY);

	public abstract int platformImageUtilsRead(ImageUtilsStruct struct, int x, int y);

	public abstract void platformImageUtilsDraw(ImageUtilsStruct struct, int argb, int x, int y);

	public abstract void platformImageUtilsSet(ImageUtilsStruct struct, int argb, int x, int y);
}
