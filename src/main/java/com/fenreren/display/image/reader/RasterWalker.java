package com.fenreren.display.image.reader;

import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.display.image.registry.ImageData;
import com.fenreren.display.image.registry.ImageRegistry;

import ej.fp.Image;

/**
 * Helper class for decoding images by reading the color of each pixel in turn
 * with a pixel reader.
 * 
 */
public class RasterWalker {

	/**
	 * Reads the color of each pixel in turn with a pixel reader and sets the
	 * pixels of the image.
	 * 
	 * @param dr          the data reader
	 * @param pixelReader reads a pixel color value
	 * @param registry    the image registry
	 */
	public static void decodeRaster(ImageData dr, PixelCodec pixelReader, ImageRegistry registry) {
		/* Read the image data from the image buffer and set directly pixels */
		final Image image = registry.getImage();

		/** dynamic indexes equivalent to ByteArrayInputStream */
		CursorByteReader dataReader = new CursorByteReader(dr.data, dr.bigEndian);
		// Reading starts at the data offset, not at 0.
		dataReader.setPosition(dr.getDataOffset());

		final boolean memoryXY = ImageRegistryTable.isMemoryXYLayout();
		final int width = image.getWidth();
		final int height = image.getHeight();
		// Used as a pixel count per line or column, so padding is counted in pixels, not bytes.
		final char stride = dr.getStride();

		// read and set the pixels
		final int[] pixels = new int[width * height];
		if (memoryXY) {
			// The data is read in order, so the order of the loops must match the storage layout.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					final int color = pixelReader.readPixel(dr, dataReader);
					final int lineOffset = y * width + x;
					pixels[lineOffset] = color;
				}
				// Skips the padding so the next line starts where expected.
				for (int x = width; x < stride; x++) {
					pixelReader.skipPixel(dr, dataReader);
				}
			}
		} else {
			// column by column
			for (int x = 0; x < width; x++) {
				// Column-major storage is written back into row-major pixels.
				for (int y = 0; y < height; y++) {
					final int color = pixelReader.readPixel(dr, dataReader);
					final int lineOffset = y * width + x;
					pixels[lineOffset] = color;
				}
				// The padding is per column here, so it is compared against the height.
				for (int y = height; y < stride; y++) {
					pixelReader.skipPixel(dr, dataReader);
				}
			}
		}
		image.setPixels(pixels);
	}
}
