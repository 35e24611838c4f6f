package com.fenreren.render.transform;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.PixelPacker;
import com.fenreren.render.TransformBase;

/**
 * Use only for sprites packed for readBitAt; pixels, stride and alpha come from TransformBase.
 */
public class ForwardTransform extends TransformBase {

    public ForwardTransform(SpriteHeader sprite, int alphaValue) {
        super(sprite, alphaValue);
    }

    @Override
    public int readPixel(int x, int y) {
    	// read the source pixel, then apply the alpha value to it
    	int bitValue = PixelPacker.readBitAt(pixels, x, y, stride);
        return PixelBits.withAlpha1Bit(bitValue, alpha);
    }

}
