package com.fenreren.display.image.decoders;

/**
 * Decoder of the interlaced PNG images (Adam7), which the primary decoder declines.
 */
public class SecondaryDecoder extends PrimaryDecoder {

	@Override
	protected boolean acceptsInterlace(int interlace) {
		// Interlace method 1 is Adam7 in the PNG standard; method 0 is left to the primary
		// decoder.
		return interlace == 1;
	}
}
