package com.fenreren.graphics;

import runtime.memory.NativeBuffer;

/**
 * The native side of the display, which the display natives implement, with the helpers that
 * split and join the bytes and chars of native values.
 */
public interface NativeDisplayHandler {

	/**
	 * Reads the byte at offset bytes from the start of the buffer.
	 */
	static byte readByte(NativeBuffer buffer, int offset) {
		// The offset is relative to the buffer start, not an absolute address.
		return buffer.readByte(buffer.getAddress() + offset);
	}

	static byte lowByte(char value) {
		return (byte) value;
	}

	static byte highByte(char value) {
		return (byte) (value >> 8);
	}

	/**
	 * The char with high as its upper byte and low as its lower byte.
	 */
	static char makeChar(byte high, byte low) {
		// Masking with 0xFF stops sign extension, so a negative byte such as 0x80 does not fill
		// the upper bits.
		return (char) (((high & 0xFF) << 8) | (low & 0xFF));
	}

	static char lowChar(int value) {
		return (char) value;
	}

	static char highChar(int value) {
		// The shift brings the upper 16 bits down, and the cast keeps only those 16 bits.
		return (char) (value >>> 16);
	}

	/**
	 * The int with high as its upper char and low as its lower char.
	 */
	static int makeInt(char high, char low) {
		// A char widens to int without sign extension, so low needs no mask.
		return (high << 16) | low;
	}
}
