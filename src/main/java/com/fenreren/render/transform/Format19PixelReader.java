/*
 * Reads 8-bit coverage sprites, one byte per pixel, as the reader's color with that byte as its
 * alpha.
 */
package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.render.CoveragePixelReader;

/**
 * 8 bits per pixel: each byte is the alpha, 0 to 255.
 */
public class Format19PixelReader extends CoveragePixelReader {

    public Format19PixelReader(SpriteHeader sprite, int color) {
        super(sprite, color);
    }

    @Override
    public int readPixel(int x, int y) {
        // The stride counts bytes, one pixel each: x=3, y=2 and stride 10 read pixels + 23; x and
        // y must lie inside the sprite, as no bounds are checked.
        return PixelBits.withAlpha(PixelBits.readMemoryByte(pixels + x + y * stride), color);
    }
}
