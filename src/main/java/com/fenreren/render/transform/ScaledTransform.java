package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.PixelPacker;
import com.fenreren.render.TransformBase;

public class ScaledTransform extends TransformBase {

    public ScaledTransform(SpriteHeader sprite, int color) {
        super(sprite, color);
    }

    @Override
    public int readPixel(int x, int y) {
        // A nibble holds 0..15, and 15 * 17 = 255, so the widest nibble maps to full alpha.
        return PixelBits.withAlpha4Bits(PixelPacker.readNibbleAt(pixels, x, y, stride), color);
    }

}
