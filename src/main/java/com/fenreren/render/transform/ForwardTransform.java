package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.PixelPacker;
import com.fenreren.render.TransformBase;

/**
 * Use only for sprites packed for readBitAt; pixels, stride and color come from TransformBase.
 */
public class ForwardTransform extends TransformBase {

    public ForwardTransform(SpriteHeader sprite, int color) {
        super(sprite, color);
    }

    @Override
    public int readPixel(int x, int y) {
    	// read the source pixel, then make it the alpha of the color
        return PixelBits.withAlpha1Bit(PixelPacker.readBitAt(pixels, x, y, stride), color);
    }

}
