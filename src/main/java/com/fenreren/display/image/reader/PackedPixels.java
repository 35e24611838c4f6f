package com.fenreren.display.image.reader;

import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.display.image.registry.ImageData;
import com.fenreren.display.image.registry.ImageRegistry;

import ej.fp.Image;

/**
 * Generic decoder for packed pixels.
 * <p>
 */
public class PackedPixels {

	/**
	 * Generic decoder for packed pixels.
	 * 
	 * @param dr                  the data reader
	 * @param pixelReader         the pixel reader
	 * @param registry            the image registry
	 * @param bitsPerDataItem     the number of bits per data item.
	 */
	public static void decodePacked(ImageData dr, ColorLookup pixelReader, ImageRegistry registry,
			int bitsPerDataItem) {
		/* Read the image data from the image buffer and set directly pixels */
		final Image image = registry.getImage();
		final byte[] data = dr.data;
		final int width = image.getWidth();
		final int height = image.getHeight();

		final char scanlineBytes = dr.getStride();
		final boolean memoryXY = ImageRegistryTable.isMemoryXYLayout();
		final boolean byteXY = ImageRegistryTable.isByteXYLayout();

		// Gives log2 of the items per byte: 3 for 1 bit, 2 for 2 bits, and 1 for anything else,
		// which is correct only for 4 bits.
		int itemsPerByteShift = (bitsPerDataItem == 1) //
				? 3
				: (bitsPerDataItem == 2) //
						? 2
						: 1;
		final int itemsPerByte = 8 / bitsPerDataItem;
		final int itemsPerByteMask = itemsPerByte - 1;
		// For 2 bits per item the mask is 0b11.
		final int colorIndexMask = (1 << bitsPerDataItem) - 1;

		// width * height is an int, so a very large image can overflow it.
		final int[] pixels = new int[width * height];
		// read and set the pixels
		for (int y = height; --y >= 0;) {
			for (int x = width; --x >= 0;) {
				// The data offset is read once per pixel; it is the base for the computed offsets.
				final int lineOffset = dr.getDataOffset();
				final int effectiveOffset;
				if (byteXY) {
					// With byteXY the packing runs along x, so 8 one-bit pixels share one byte in a
					// row.
					final int xr = (x >>> itemsPerByteShift);
					final int localOffset = xr + y * scanlineBytes;
					final int permutedOffset = xr * height + y;
					final int offsetInverse = ImageRegistryTable.select(memoryXY, localOffset, permutedOffset);
					effectiveOffset = lineOffset + offsetInverse;
				} else {
					final int yr = (y >>> itemsPerByteShift);
					final int localOffset = yr * width + x;
					final int permutedOffset = yr + x * scanlineBytes;
					final int offsetInverse = ImageRegistryTable.select(memoryXY, localOffset, permutedOffset);
					effectiveOffset = lineOffset + offsetInverse;
				}
				// The index within the byte comes from the packed axis, x or y.
				final int colorDataOffsetDir = ImageRegistryTable.select(byteXY, x, y);
				final int colorDataOffset = colorDataOffsetDir & itemsPerByteMask;
				// Turns the item index into a bit shift, e.g. 2-bit item 3 gives a shift of 6.
				final int bitShift = (colorDataOffset << (3 - itemsPerByteShift));
				// The byte is signed, but the mask on the next line drops the sign bits.
				final int bitPacked = data[effectiveOffset] >> bitShift;
				final int colorIndex = colorIndexMask & bitPacked;
				pixels[y * width + x] = pixelReader.colorOf(dr, colorIndex);
			}
		}
		image.setPixels(pixels);
	}

	/**
	 * Computes the factor that scales a value of the given bit depth to the range
	 * 0-255.
	 * 
	 * @param depth the color depth
	 * @return the scale factor for the depth
	 */
	public static int bitScale(int depth) {
		// Depth 8 gives 1 and depth 1 gives 255; depth 0 divides by zero.
		int maxValue = (1 << depth) - 1;
		return 0xFF / maxValue;
	}

}
