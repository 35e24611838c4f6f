package com.fenreren.display.image.decoders.platform;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;

import com.fenreren.display.image.DisplayDecoder;
import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.SpriteHeader;

public class PlatformImageDecoder implements DisplayDecoder {

	public byte type;

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public int getBufferSize() {
		return 4;
	}

	@Override
	public byte getFormatCode() {
		return 2;
	}

	@Override
	public int decode(NativeBuffer imgData, int imgOffset, byte imgLen, NativeImage imageInfo) {
		// The backend writes into ImageInfoImpl, so any other ImageInfo implementation makes this
		// cast fail.
		SpriteHeader imageInfoImpl = (SpriteHeader) imageInfo;
		// Mark field 0 as unset, to detect what a failed decoding allocated
		SpriteHeader.setIndex(imageInfoImpl, -1);
		int result = getBackend().platformBackendDecodeImage(imgData, imgOffset, imgLen, imageInfoImpl);
		// A failed decode that still changed field 0 from the -1 marker left an offscreen
		// allocated, and it must be closed here.
		if ((result < 0) && (-1 != SpriteHeader.getIndex(imageInfoImpl))) {
			// Release what the failed decoding allocated
			getBackend().closeOffScreen(imageInfoImpl);
		}
		return result;
	}

	private AbstractGraphicsEngine getBackend() {
		return AbstractGraphicsEngine.Instance;
	}

}
