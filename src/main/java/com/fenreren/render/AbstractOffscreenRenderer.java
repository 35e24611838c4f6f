/*
 * Implements a graphics engine's image and drawing operations on top of ImageRegistryTable, where
 * each image is an integer handle stored in a sprite header at OFFSET_INDEX. Image creation, raw
 * loading and display setup register an image and write its handle into the sprite. Drawing then
 * goes into whichever handle was last stored in imageHandle by preDraw or a prepare call. Region
 * copies need a fixed order: platformImageUtilsPrepareRead picks a PixelReader, and
 * platformImageUtilsPrepareDraw sets the target handle and draw alpha; after that each
 * platformImageUtilsCopy reads through that reader and blends or writes the result. Conversion and
 * set calls instead write into the PixelSink opened by the latest platformInitNewImage, which
 * platformFinalizeOffscreen clears.
 */
package com.fenreren.render;

import core.memory.ImageUtilsStruct;
import runtime.memory.NativeBuffer;
import core.refs.IntArrayRef;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.engine.blending.Blending;
import com.fenreren.display.image.HardwareImageDecoders;
import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.display.image.PixelSink;
import com.fenreren.engine.images.formats.ImageFormats;
import com.fenreren.render.transform.Format22PixelReader;
import com.fenreren.render.transform.Format19PixelReader;
import com.fenreren.render.transform.Format21PixelReader;
import com.fenreren.render.transform.Format20PixelReader;

import ej.fp.Image;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractOffscreenRenderer extends AbstractGraphicsEngine {

	/**
	 * Handle of the registry image that pixel draws, fills and the opaque drawImage path write
	 * into. preDraw, platformImageUtilsPrepareDraw and platformImageUtilsPrepareSet all set it, so
	 * it holds whichever of these ran last.
	 */
	private int imageHandle;
	/**
	 * Sink over the native buffer of the newest non-buffered image from platformInitNewImage.
	 * platformConvertImage and platformImageUtilsSet write through it, and it is null after
	 * platformFinalizeOffscreen.
	 */
	private PixelSink offscreenImage;
	/**
	 * Global alpha passed to Blending.blend by platformImageUtilsDraw; only its low byte is tested
	 * for the direct-write shortcut.
	 */
	private int drawAlpha;
	/**
	 * Reader chosen by the last platformImageUtilsPrepareRead; platformImageUtilsRead uses it
	 * unchecked, so a prepare-read must come first.
	 */
	private PixelReader pixelReader;

	public AbstractOffscreenRenderer(boolean aEmbIsBigEndian, boolean aEmbIsMemoryXYLayout, boolean aEmbIsByteXYLayout) {
		// load the image decoders
		HardwareImageDecoders.loadHardwareDecoders();

		// The platform drawer fields, set from the constructor arguments.
		EmbIsBigEndian = aEmbIsBigEndian;
		EmbIsMemoryXYLayout = aEmbIsMemoryXYLayout;
		EmbIsByteXYLayout = aEmbIsByteXYLayout;
	}

	/**
	 * Must run before the pixel, line and fill methods, because they draw into imageHandle rather
	 * than into their sprite or context argument.
	 */
	public void preDraw(GraphicsContextOps aGC) {
		// define the image to draw
		imageHandle = aGC.readInt(SpriteHeader.OFFSET_INDEX);
	}

	@Override
	protected int platformInitNewImage(SpriteHeader aSprite,
									   NativeBuffer aNativeBuffer,
									   int aForceAlphaCleared,
									   int aForceForegroundToAlpha,
									   int aTransparentColor) {
		// formats handled by a buffered image created by the subclass
		if (ImageFormats.needsBufferedImage(aSprite.readByte(SpriteHeader.OFFSET_KIND))) {
			// Formats needing a buffered image take this branch. A null image from the subclass
			// yields -1, and then nothing is registered or stored in the sprite.
			Image lImage = createBufferedImage(aSprite.readShort(SpriteHeader.OFFSET_WIDTH),
					aSprite.readShort(SpriteHeader.OFFSET_HEIGHT),
					aSprite.readByte(SpriteHeader.OFFSET_KIND));
			if (lImage == null) {
				return -1;
			}

			// Registering ties the image to the native buffer and the handle goes into the sprite;
			// offscreenImage is left unchanged on this path.
			int lHandle = ImageRegistryTable.registerImage(lImage, aSprite.readByte(SpriteHeader.OFFSET_KIND), aNativeBuffer);
			SpriteHeader.setIndex(aSprite, lHandle);
			return 0;
		}

		int lHandle = ImageRegistryTable.createImage(aSprite.readShort(SpriteHeader.OFFSET_WIDTH),
				aSprite.readShort(SpriteHeader.OFFSET_HEIGHT),
				aSprite.readByte(SpriteHeader.OFFSET_KIND));
		// Replaces offscreenImage with a sink writing at the buffer's base address, so later
		// convert and set calls target this newest image.
		offscreenImage = ImageRegistryTable.openPixelSink(this,
				lHandle,
				aSprite.readByte(SpriteHeader.OFFSET_KIND),
				aNativeBuffer.getBaseAddress());
		SpriteHeader.setIndex(aSprite, lHandle);
		return 0;
	}

	protected abstract Image createBufferedImage(int aWidth, int aHeight, byte aFormat);

	@Override
	public void platformFinalizeOffscreen() {
		// delete the image
		offscreenImage = null;
	}

	@Override
	public void platformDisposeOffscreen(SpriteHeader aSprite) {
		ImageRegistryTable.disposeImage(aSprite.readInt(SpriteHeader.OFFSET_INDEX));
	}

	@Override
	public int platformBackendDecodeImage(NativeBuffer aNativeBuffer,
			int aLength,
			byte aImgFormat,
			SpriteHeader aSprite) {
		if (aImgFormat == -128) {
			aImgFormat = 2;
		}

		int result;

		// Data is decoded into a transient image first, and only its width and height size the
		// offscreen opened next. A decode failure returns -1 before any offscreen exists.
		Image lTransientImage = HardwareImageDecoders.readImage(aNativeBuffer, aLength);
		if (lTransientImage == null) {
			return -1;
		}

		int lWidth = lTransientImage.getWidth();
		int lHeight = lTransientImage.getHeight();

		result = openOffScreenAlgorithm(lWidth,
				lHeight,
				aImgFormat,
				aSprite,
				false);

		// A negative status from opening the offscreen is passed back unchanged, and no pixels are
		// copied.
		if (result < 0) {
			return result;
		}
		// The target is looked up by the index the sprite holds after openOffScreenAlgorithm, not
		// by the imageHandle field.
		Image targetImage = ImageRegistryTable.getImage(SpriteHeader.getIndex(
				aSprite));

		// Copies each pixel unchanged, walking from the bottom-right corner back to (0, 0); a
		// zero-wide or zero-high image copies nothing.
		for (int yCnt = lHeight; --yCnt >= 0; ) {
			for (int xCnt = lWidth; --xCnt >= 0; ) {

				int lRGB = lTransientImage.readPixel(xCnt, yCnt);
				targetImage.drawPixel(xCnt, yCnt, lRGB);
			}
		}
		return 0;
	}

	@Override
	protected void platformAdjustNewImageCharacteristics(byte aPixelFormat,
			int aTransparentColorInternalCode,
			int aColorInternalCodeToBeMadeTransparent,
			IntArrayRef aColors,
			IntArrayRef aDstColors) {
	}

	@Override
	public int platformGetMemWH(SpriteHeader aSprite) {
		return 0;
	}

	@Override
	protected int platformGetMemWHInBytes(byte aFormat, int aWidth, int aHeight, int aSize) {
		// The byte size is taken as already computed; format, width and height do not change it.
		return aSize;
	}

	@Override
	public void platformLinkImage(SpriteHeader aAppIdSprite,
			int aImgBuffAddr,
			boolean aSubSampled) {
		ImageRegistryTable.linkImage(aAppIdSprite, aImgBuffAddr, aSubSampled);
	}

	@Override
	public void platformDrawRegion(SpriteHeader aDstSprite,
			int aDstX,
			int aDstY,
			int aDstW,
			int aDstH,
			int aDstFill,
			int aDstClipping,
			GraphicsContextOps aSrcEmb,
			int aSrcX,
			int aSrcY,
			int aSrcW,
			int aSrcH,
			int aSrcImage,
			int aLeaveBufAlpha,
			int aTransform) {

		// compute source coordinates depending on transform
		int lSrcX = 0;
		int lSrcY = 0;
		int lSrcXIncrement = 0;
		int lSrcYIncrement = 0;
		// When lExchangeXY is true, the inner loop steps lX, so source rows stay rows. When it is
		// false, the inner loop steps lY, giving a transposed walk. Start positions and step signs
		// pick the flip for each transform code.
		boolean lExchangeXY = true;
		switch (aTransform) {
			case 0:
			case 8:
				lSrcX = aSrcX;
				lSrcY = aSrcY;
				lSrcXIncrement = 1;
				lSrcYIncrement = 1;
				// For codes 0 and 8, three conditions allow one drawImage call to copy the whole
				// block from the sprite's image into the imageHandle image: an all-ones low alpha
				// byte, a sprite in the engine's own format, and a fully opaque image. imageHandle
				// must already be set by preDraw, because the prepare step below has not run yet.
				lExchangeXY = true;

				//use native optim if possible
				if (PixelBits.isAllOnes((byte) aLeaveBufAlpha) && SpriteHeader.getKind(aDstSprite) == getFormat()) {
					// fully opaque image
					if (platformIsFullyOpaque(aDstSprite)) {
							//use native method
							ImageRegistryTable.getImage(imageHandle).drawImage(ImageRegistryTable.getImage(aDstSprite.readInt(SpriteHeader.OFFSET_INDEX)),
									aSrcX,
									aSrcY,
									aDstX,
									aDstY,
									aDstW,
									aDstH,
									0,
									0);
							return;								
					}
				}				
				break;

			case 1:
				lSrcX = aSrcX;
				lSrcY = aSrcY;
				lSrcXIncrement = 1;
				lSrcYIncrement = 1;
				lExchangeXY = false;
				break;

			case 2:
				// In the transposed walk, x steps once per destination row, aDstH times, so it
				// starts at aSrcX + aDstH - 1 and ends at aSrcX.
				lSrcX = aSrcX + aDstH - 1;
				lSrcY = aSrcY;
				lSrcXIncrement = -1;
				lSrcYIncrement = 1;
				lExchangeXY = false;
				break;

			case 3:
				lSrcX = aSrcX + aDstW - 1;
				lSrcY = aSrcY;
				lSrcXIncrement = -1;
				lSrcYIncrement = 1;
				lExchangeXY = true;
				break;

			case 4:
			case 9:
				lSrcX = aSrcX + aDstW - 1;
				lSrcY = aSrcY + aDstH - 1;
				lSrcXIncrement = -1;
				lSrcYIncrement = -1;
				lExchangeXY = true;
				break;

			case 5:
				// Both transposed axes run backward. With aDstW 4 and aDstH 3, x goes from aSrcX+2
				// down to aSrcX over the rows, and y goes from aSrcY+3 down to aSrcY within each
				// row.
				lSrcX = aSrcX + aDstH - 1;
				lSrcY = aSrcY + aDstW - 1;
				lSrcXIncrement = -1;
				lSrcYIncrement = -1;
				lExchangeXY = false;
				break;

			case 6:
				lSrcX = aSrcX;
				lSrcY = aSrcY + aDstH - 1;
				lSrcXIncrement = 1;
				lSrcYIncrement = -1;
				lExchangeXY = true;
				break;

			case 7:
				lSrcX = aSrcX;
				lSrcY = aSrcY + aDstW - 1;
				lSrcXIncrement = 1;
				lSrcYIncrement = -1;
				lExchangeXY = false;
				break;

			default:
				break;
		}

		// prepare read and draw info
		ImageUtilsStruct imgUtilsStruct = platformImageUtilsGetStruct();

		// Sets up reading from aDstSprite, with aSrcImage as the reader colour, and drawing into
		// aSrcEmb with aLeaveBufAlpha as draw alpha. This sets pixelReader, imageHandle and
		// drawAlpha, which every copy below depends on.
		platformImageUtilsPrepareCopy(imgUtilsStruct,
				aDstSprite,
				aSrcEmb,
				aSrcImage,
				aLeaveBufAlpha);

		int lDstXU = aDstX + aDstW - 1;
		int lDstYU = aDstY + aDstH - 1;
		// Each copy call passes the loop position (x, y) first, where platformImageUtilsCopy
		// reads, and the stepped position second, where it draws.
		if (lExchangeXY) {
			// Code 9 has the same start values as code 4 but loops backward, so (aDstX+i, aDstY+j)
			// pairs with (aSrcX+i, aSrcY+j). With aDstW 3, x = aDstX+2 meets lX = aSrcX+2 first.
			if (aTransform == 9) {
				for (int y = lDstYU; y >= aDstY; y--) {
					int lX = lSrcX;
					for (int x = lDstXU; x >= aDstX; x--) {
						platformImageUtilsCopy(imgUtilsStruct, x, y, lX, lSrcY);
						lX += lSrcXIncrement;
					}
					lSrcY += lSrcYIncrement;
				}
			} else {
				for (int y = aDstY; y <= lDstYU; y++) {
					int lX = lSrcX;
					for (int x = aDstX; x <= lDstXU; x++) {
						platformImageUtilsCopy(imgUtilsStruct, x, y, lX, lSrcY);
						lX += lSrcXIncrement;
					}
					lSrcY += lSrcYIncrement;
				}
			}
		} else {
			// Transposed walk: the stepped x stays fixed along a row and changes once per row,
			// while the stepped y changes per column.
			for (int y = aDstY; y <= lDstYU; y++) {
				int lY = lSrcY;
				for (int x = aDstX; x <= lDstXU; x++) {
					platformImageUtilsCopy(imgUtilsStruct, x, y, lSrcX, lY);
					lY += lSrcYIncrement;
				}
				lSrcX += lSrcXIncrement;
			}
		}
	}

	@Override
	public void platformDrawARGBPixel(SpriteHeader aSprite, int aX, int aY, int aARGB) {
		// The pixel goes into the imageHandle image, whatever sprite is passed.
		platformDrawARGBPixel(imageHandle, aX, aY, aARGB);
	}

	/**
	 * The ARGB value is converted to a display colour before writing, so callers pass ARGB, not
	 * display codes.
	 */
	public void platformDrawARGBPixel(int aImgHandle, int aX, int aY, int aARGB) {
		ImageRegistryTable.getImage(aImgHandle).drawPixel(aX,
				aY,
				ImageRegistryTable.toDisplayColor(this, aARGB));

	}

	@Override
	public void platformDrawLCDPixel(SpriteHeader aSprite, int aX, int aY, int aColor) {
		// The subclass first turns the LCD colour code into ARGB, which is then converted back to
		// a display colour when drawn.
		platformDrawARGBPixel(aSprite, aX, aY, availableColorToARGBColor(aColor));
	}

	@Override
	public int platformReadARGBPixel(SpriteHeader aSprite, int aX, int aY) {
		return ImageRegistryTable.readPixel(aSprite.readInt(SpriteHeader.OFFSET_INDEX),
				aX,
				aY);
	}

	public abstract boolean prepareBlendingOfIndexedColors(AtomicInteger aAlphaColorIndex,
			AtomicInteger aSrcColorIndex);

	@Override
	public boolean platformPrepareBlending(IntArrayRef aAlphaColor,
			IntArrayRef aSrcColor) {
		// The first element of each array is wrapped so the subclass can replace it. Both arrays
		// are written back only when the subclass returns true; otherwise they keep their inputs.
		AtomicInteger lAlphaColorIndex = new AtomicInteger(aAlphaColor.get(0));
		AtomicInteger lSrcColorIndex = new AtomicInteger(aSrcColor.get(0));
		if (!prepareBlendingOfIndexedColors(lAlphaColorIndex, lSrcColorIndex)) {
			return false;
		}
		aAlphaColor.set(0,
				lAlphaColorIndex.get());
		aSrcColor.set(0,
				lSrcColorIndex.get());
		return true;
	}

	@Override
	public void platformNotifyDrawingSoft(GraphicsContextOps aGC) {
		// nothing to do
	}

	@Override
	public void platformFillRect(GraphicsContextOps aGC, int aX, int aY, int aX2, int aY2, int aColor) {
		// Corners are inclusive, so width is aX2 - aX + 1: aX 3 and aX2 5 fill 3 columns. The line
		// methods below reuse this with a single row or column.
		ImageRegistryTable.getImage(imageHandle).fillRectangle(aX,
				aY,
				aX2 - aX + 1,
				aY2 - aY + 1,
				ImageRegistryTable.toDisplayColor(this, aColor));
	}

	@Override
	public void platformDrawHLine(GraphicsContextOps aGC, int aX, int aX2, int aY, int aColor) {
		platformFillRect(aGC, aX, aY, aX2, aY, aColor);
	}

	@Override
	public void platformDrawVLine(GraphicsContextOps aGC, int aX, int aY, int aY2, int aColor) {
		platformFillRect(aGC, aX, aY, aX, aY2, aColor);
	}

	@Override
	public boolean platformInitialize(SpriteHeader aSprite) {
		// The display image is created in the LCD format and its handle stored in the sprite; this
		// always reports success.
		aSprite.writeInt(SpriteHeader.OFFSET_INDEX,
				ImageRegistryTable.createDisplayImage(this,
						platformGetLCDFormat()));
		return true;
	}

	@Override
	public int platformLoadRAWImage(NativeBuffer aNativeBuffer,
			int aLength,
			SpriteHeader aSprite) {

		// The length argument is the byte count; bytes are copied from the buffer base
		// address downward from the last index.
		byte[] buffer = new byte[aLength];
		int lBaseAddress = aNativeBuffer.getBaseAddress();

		while (--aLength >= 0) {
			buffer[aLength] = aNativeBuffer.readByte(lBaseAddress + aLength);
		}

		// A positive result is an image handle, stored in the sprite with 0 returned. Zero or a
		// negative result is returned as the status and leaves the sprite alone.
		int result = ImageRegistryTable.loadRawImage(this,
				buffer,
				EmbIsBigEndian);
		if (result > 0) {
			aSprite.writeInt(SpriteHeader.OFFSET_INDEX,
					result);
			return 0;
		}
		return result;
	}

	@Override
	public int platformGetImageDataAddress(SpriteHeader aSprite) {
		return 0;
	}

	@Override
	public void dispose() {
	}

	@Override
	public int argbColorToAvailableColor(int aARGB) {
		return ImageRegistryTable.toDisplayColor(this, aARGB);
	}

	@Override
	public int platformGetGraphicsBufferMemoryHeight() {
		// Graphics buffer memory dimensions are the LCD dimensions.
		return platformGetLCDHeight();
	}

	@Override
	public int platformGetGraphicsBufferMemoryWidth() {
		return platformGetLCDWidth();
	}

	@Override
	public int getDisplayColor(int aColorIndex) {
		return ImageRegistryTable.toDisplayColor(this, aColorIndex);
	}

	@Override
	public boolean platformIsFullyOpaque(SpriteHeader aSprite) {
		return ImageRegistryTable.isFullyOpaque(aSprite.readInt(SpriteHeader.OFFSET_INDEX));
	}

	@Override
	public void platformSetFullyOpaque(SpriteHeader aSprite) {
		ImageRegistryTable.setFullyOpaque(aSprite.readInt(SpriteHeader.OFFSET_INDEX));
	}

	@Override
	public void platformConvertImage(SpriteHeader aSrcSprite,
			SpriteHeader aDstSprite,
			int aSrcX,
			int aSrcY,
			int aSrcW,
			int aSrcH,
			int aDstX,
			int aDstY) {

		// for all rows
		// Destination x restarts at aDstX for each row while aDstY advances once per source row.
		for (int lSrcY = aSrcY - 1; ++lSrcY < aSrcY + aSrcH; ) {
			// for all columns
			int lCurX = aDstX;
			for (int lSrcX = aSrcX - 1; ++lSrcX < aSrcX + aSrcW; ) {
				// Each pixel is read from the source sprite's registry image but written through
				// offscreenImage, not aDstSprite's handle, so a sink must be open. Example: aSrcX
				// 2 and aSrcW 3 read columns 2 to 4 and write aDstX to aDstX + 2.
				int lSrcColor = ImageRegistryTable.readPixel(aSrcSprite.readInt(SpriteHeader.OFFSET_INDEX),
						lSrcX,
						lSrcY);
				ImageRegistryTable.writePixel(offscreenImage,
						lCurX++,
						aDstY,
						lSrcColor);
			}
			aDstY++;
		}
		// Only the fully-opaque flag is carried over; a non-opaque source leaves the destination
		// flag as it was.
		if (platformIsFullyOpaque(aSrcSprite)) {
			platformSetFullyOpaque(aDstSprite);
		}
	}

	@Override
	public ImageUtilsStruct platformImageUtilsGetStruct() {
		// The prepare, read, draw and set methods here keep their state in fields and never use
		// the struct argument, so null is enough.
		return null;
	}

	@Override
	public void platformImageUtilsPrepareCopy(ImageUtilsStruct aImgUtilsStruct, SpriteHeader aSrcSprite,
			SpriteHeader aDstSprite, int aColor, int aAlpha) {
		platformImageUtilsPrepareRead(aImgUtilsStruct, aSrcSprite, aColor);
		platformImageUtilsPrepareDraw(aImgUtilsStruct, aDstSprite, aAlpha);
	}

	@Override
	public void platformImageUtilsPrepareDraw(ImageUtilsStruct aImgUtilsStruct, SpriteHeader aSprite,
			int aAlpha) {
		// Changes the drawing target for all later pixel, fill and copy calls, not just the
		// current copy.
		this.imageHandle = aSprite.readInt(SpriteHeader.OFFSET_INDEX);
		this.drawAlpha = aAlpha;
	}

	@Override
	public void platformImageUtilsPrepareSet(ImageUtilsStruct aImgUtilsStruct, SpriteHeader aSprite) {
		this.imageHandle = aSprite.readInt(SpriteHeader.OFFSET_INDEX);
	}

	@Override
	public void platformImageUtilsPrepareRead(ImageUtilsStruct aImgUtilsStruct, SpriteHeader aSprite,
			int aColor) {
		// pick the pixel reader matching the sprite format
		switch (aSprite.readByte(SpriteHeader.OFFSET_KIND)) {
			// Formats 19 to 22 get dedicated readers built from the sprite and colour; any other
			// format reads its registry image through ImagePixelReader. Each call replaces the
			// previous reader.
			case 19: {
				pixelReader = new Format19PixelReader(aSprite, aColor);
				break;
			}
			case 20: {
				pixelReader = new Format20PixelReader(aSprite, aColor);
				break;
			}
			case 21: {
				pixelReader = new Format21PixelReader(aSprite, aColor);
				break;
			}
			case 22: {
				pixelReader = new Format22PixelReader(aSprite, aColor);
				break;
			}
			default: {
				pixelReader = new ImagePixelReader(this, aSprite, aColor);
				break;
			}
		}
	}

	@Override
	public void platformImageUtilsCopy(ImageUtilsStruct aImgUtilsStruct, int aSrcX, int aSrcY, int aDstX, int aDstY) {
		int lARGB = platformImageUtilsRead(aImgUtilsStruct,
				aSrcX,
				aSrcY);
		platformImageUtilsDraw(aImgUtilsStruct,
				lARGB,
				aDstX,
				aDstY);
	}

	@Override
	public void platformImageUtilsDraw(ImageUtilsStruct aImgUtilsStruct, int aARGB, int aX, int aY) {

		int lAlpha = PixelBits.getAlpha(aARGB);
		// A zero alpha byte returns before the destination is read, so fully transparent pixels
		// leave it untouched whatever drawAlpha is.
		if (PixelBits.isZero((byte) lAlpha)) {
			return;
		}

		// Blending reads the destination unless both the pixel alpha and the draw alpha byte are
		// all ones; then the pixel overwrites directly.
		if (!PixelBits.isAllOnes((byte) lAlpha) || !PixelBits.isAllOnes((byte) drawAlpha)) {
			// current destination pixel is also relevant
			int lDstARGB = ImageRegistryTable.readPixel(imageHandle, aX, aY);
			aARGB = Blending.blend(drawAlpha,
					aARGB,
					lDstARGB);
		}

		platformDrawARGBPixel(imageHandle, aX, aY, aARGB);
	}

	/**
	 * Writes into offscreenImage rather than the handle set by platformImageUtilsPrepareSet, and
	 * stores the value as given, with no display-colour conversion.
	 */
	@Override
	public void platformImageUtilsSet(ImageUtilsStruct aImgUtilsStruct, int aARGB, int aX, int aY) {
		// will draw on the offscreen image
		ImageRegistryTable.writePixel(offscreenImage,
				aX,
				aY,
				aARGB);
	}

	@Override
	public int platformImageUtilsRead(ImageUtilsStruct aImgUtilsStruct, int aX, int aY) {
		// Delegates to the reader from the last platformImageUtilsPrepareRead, so the result
		// follows that sprite's format.
		return pixelReader.readPixel(aX, aY);
	}

}
