package com.fenreren.microbsp.microui.natives;

import com.fenreren.graphics.GraphicsSupport;
import com.fenreren.graphics.NativeStructures;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.memory.manager.BufferUtils;

import runtime.memory.NativeBuffer;

import ej.fp.Image;
import ej.microui.display.MicroUIImage;
import ej.microui.display.MicroUIImageFormat;

public class SMicroUIImageWrapper implements MicroUIImage {

	private SpriteHeader nativeImage;
	private byte[] imageData;
	private boolean immortal;
	
	public SpriteHeader map(byte[] aContent) {
		// The previous buffer is released before the new one is wrapped; getArray and flush only
		// see the new data from this point.
		byte[] previousData = imageData;
		imageData = aContent;
		if (previousData != null) {
			NSystemDisplay.IceteaMemoryManager.release(previousData);
		}
		// Whether the content is immortal is decided once per map and kept for flush.
		immortal = isImmortal(aContent);
		NativeBuffer buffer = BufferUtils.wrapBytes(aContent);
		// Subclasses override createNativeImage to change which native structure wraps the buffer.
		nativeImage = createNativeImage(buffer);
		return getSMicroUIImage();
	}

	/**
	 * Indicates whether the provided image data is promised to be immortal or not.
	 *
	 * @param aContent
	 *            The data to be used for the image.
	 * @return <code>true</code> if the image data is promised to be immortal,
	 *         <code>false</code> if immortallity is not to be expected.
	 */
	protected boolean isImmortal(byte[] aContent) {
		// refreshContent's result doubles as the immortality flag for this content.
		return NSystemDisplay.refreshContent(aContent);
	}

	@Override
	public int getIdentifier() {
		return SpriteHeader.getIndex(nativeImage);
	}

	/**
	 * Returns the index that the log events record: the header's index, the same value as
	 * getIdentifier.
	 */
	public int getLogIdentifier() {
		return SpriteHeader.getIndexCopy(nativeImage);
	}

	SpriteHeader createNativeImage(NativeBuffer buffer) {
		return NativeStructures.getSMicroUIImage(buffer);
	}

	@Override
	public Image getImage() {
		return ImageRegistryTable.getImage(getIdentifier());
	}

	@Override
	public Image getImage(int index) {
		return ImageRegistryTable.getImages(getIdentifier()).getImage(index);
	}

	@Override
	public boolean isLCD() {
		return GraphicsSupport.isLCD(nativeImage);
	}

	@Override
	public boolean isClosed() {
		return GraphicsSupport.isClosed(nativeImage);
	}

	public SpriteHeader getSMicroUIImage() {
		return nativeImage;
	}
	
	public void flush() {
		NSystemDisplay.flushContent(imageData, immortal);
	}

	@Override
	public int getWidth() {
		// Width and height come from the header's X and Y fields.
		return SpriteHeader.getWidth(nativeImage);
	}

	@Override
	public int getHeight() {
		return SpriteHeader.getHeight(nativeImage);
	}

	@Override
	public MicroUIImageFormat getFormat() {
		return ImageRegistryTable.getImageFormat(SpriteHeader.getKind(nativeImage));
	}

	public byte[] getArray() {
		return imageData;
	}

	@Override
	public int readPixel(int x, int y) {
		return GraphicsSupport.readPixel(nativeImage, x, y);
	}

	@Override
	public boolean requestReading() {
		// The screen goes through the display system for read access; other images only need to be
		// open.
		if (isLCD()) {
			return NSystemDisplay.getDisplaySystem().requestReading();
		} else {
			return !isClosed();
		}
	}

}
