/*
 * Reads the packed nibble at (x, y) from the sprite pixels, rows stride apart, and combines it
 * with the reader's color through PixelBits.withAlpha4Bits.
 */
package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.PixelPacker;
import com.fenreren.render.CoveragePixelReader;

public class Format20PixelReader extends CoveragePixelReader {

    public Format20PixelReader(SpriteHeader sprite, int color) {
        super(sprite, color);
    }

    @Override
    public int readPixel(int x, int y) {
        return PixelBits.withAlpha4Bits(PixelPacker.readNibbleAt(pixels, x, y, stride), color);
    }

}
