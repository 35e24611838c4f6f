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
	public int decode(NativeBuffer buffer, int length, byte decodeFormat, NativeImage target) {
		// The backend writes into a SpriteHeader, so any other NativeImage implementation makes this
		// cast fail.
		SpriteHeader sprite = (SpriteHeader) target;
		// Mark field 0 as unset, to detect what a failed decoding allocated
		SpriteHeader.setIndex(sprite, -1);
		int result = getBackend().platformBackendDecodeImage(buffer, length, decodeFormat, sprite);
		// A failed decode that still changed field 0 from the -1 marker left an offscreen
		// allocated, and it must be closed here.
		if ((result < 0) && (-1 != SpriteHeader.getIndex(sprite))) {
			// Release what the failed decoding allocated
			getBackend().closeOffScreen(sprite);
		}
		return result;
	}

	private AbstractGraphicsEngine getBackend() {
		return AbstractGraphicsEngine.Instance;
	}

}
