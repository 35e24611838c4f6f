package com.fenreren.render;

import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.ImageRegistryTable;

import ej.fp.Image;

/**
 * Reads pixels through the registry's source image for the handle stored at sprite offset 0.
 */
public class ImagePixelReader implements PixelReader {

	public byte format;

	private Image image;

	public ImagePixelReader(AbstractOffscreenRenderer aRenderer, SpriteHeader aSprite, int aColor) {
		// The renderer argument is not used; lookup depends only on the handle.
		image = ImageRegistryTable.getSourceImage(aSprite.readInt(SpriteHeader.OFFSET_INDEX),
				aColor);
	}

	@Override
	public int readPixel(int x, int y) {
		return image.readPixel(x, y);
	}
}
