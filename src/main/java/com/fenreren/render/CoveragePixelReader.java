package com.fenreren.render;

import com.fenreren.display.font.FontMath;
import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;

/**
 * Reads a sprite whose pixels are coverage values packed in native memory, rows starting on a
 * byte: format 19, 20, 21 or 22 for 8, 4, 2 or 1 bits per pixel. The header's index field holds
 * the address of the first row. Each coverage becomes the alpha of the given color, whose own
 * alpha is dropped.
 */
public abstract class CoveragePixelReader implements PixelReader {

	protected final int pixels;
	protected final int stride;
	protected final int color;

	protected CoveragePixelReader(SpriteHeader sprite, int color) {
		// The kind picks the bits per pixel: 22 gives 1 << 0 = 1, 21 gives 2, 20 gives 4 and 19
		// gives 1 << 3 = 8.
		int bitsPerPixel = 1 << (22 - SpriteHeader.getKind(sprite));
		this.pixels = SpriteHeader.getIndex(sprite);
		// Rows start on a byte, so the stride rounds up: a 10-pixel row takes 10 bytes at 8 bits,
		// 5 at 4 bits, 3 at 2 bits and 2 at 1 bit.
		this.stride = FontMath.divideRoundUp(SpriteHeader.getWidth(sprite), 8 / bitsPerPixel);
		// The color's alpha is cleared so that only the coverage sets the pixel's alpha.
		this.color = PixelBits.stripAlpha(color);
	}
}
