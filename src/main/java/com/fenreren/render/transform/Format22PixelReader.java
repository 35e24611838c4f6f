package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.PixelPacker;
import com.fenreren.render.CoveragePixelReader;

/**
 * Use only for sprites packed for readBitAt; pixels, stride and color come from CoveragePixelReader.
 */
public class Format22PixelReader extends CoveragePixelReader {

    public Format22PixelReader(SpriteHeader sprite, int color) {
        super(sprite, color);
    }

    /**
     * 1 bit per pixel, so eight pixels share a byte and a 10-pixel row takes a 2-byte stride.
     */
    @Override
    public int readPixel(int x, int y) {
    	// read the source pixel, then make it the alpha of the color
        return PixelBits.withAlpha1Bit(PixelPacker.readBitAt(pixels, x, y, stride), color);
    }

}
