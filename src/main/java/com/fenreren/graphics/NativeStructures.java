package com.fenreren.graphics;

import com.fenreren.display.font.FontHeader;

import runtime.memory.NativeBuffer;

/**
 * Builds the structure views of the application's objects, each at the start of its buffer.
 */
public class NativeStructures {

	public static SpriteHeader getSMicroUIImage(NativeBuffer buffer) {
		// Every view starts at offset 0, so each buffer holds exactly one structure.
		return new SpriteHeader(buffer, 0);
	}

	public static GraphicsContextOps getSMicroUIGraphicsContext(NativeBuffer buffer) {
		return new GraphicsContextOps(buffer, 0);
	}

	public static FontHeader getFontHeader(NativeBuffer buffer) {
		return new FontHeader(buffer, 0);
	}
}
