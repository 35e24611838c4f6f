package com.fenreren.display.image.reader;

import com.fenreren.graphics.pixelformat.ColorConverter;
import com.fenreren.display.image.registry.ImageData;

/**
 * Reads the pixels of one format of the raw image format: the values of 1, 2, 3 or 4 bytes in the
 * data's byte order, or the bit packed values, and turns them into ARGB with the format's
 * converter.
 */
public class ConverterCodec implements PixelCodec, ColorLookup {

	private final ColorConverter converter;
	private final int bytesPerPixel;

	public ConverterCodec(ColorConverter converter, int bytesPerPixel) {
		this.converter = converter;
		this.bytesPerPixel = bytesPerPixel;
	}

	@Override
	public int skipPixel(ImageData dr, CursorByteReader current) {
		// Moves past the pixel's bytes without converting them; the 0 returned is not a color.
		current.advance(bytesPerPixel);
		return 0;
	}

	@Override
	public int readPixel(ImageData dr, CursorByteReader current) {
		int value;
		switch (bytesPerPixel) {
		case 1:
			value = current.readU8();
			break;
		case 2:
			value = current.readU16();
			break;
		case 3:
			value = current.readU24();
			break;
		// Any width other than 1, 2 or 3 bytes reads 4 bytes.
		default:
			value = current.readU32();
			break;
		}
		return converter.toArgb(value);
	}

	@Override
	public int colorOf(ImageData dr, int value) {
		// Converts a value that was read elsewhere, with the same converter readPixel uses.
		return converter.toArgb(value);
	}
}
