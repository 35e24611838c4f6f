package com.fenreren.display.image.reader;

import com.fenreren.microbsp.microui.Tools;

/**
 * Reads bytes at an offset adding proper conditional endianness swapping.
 * <p>
 */
public class ByteReader {

	/**
	 * The array is shared, not copied.
	 */
	public final byte[] data;

	/**
	 * When <code>true</code>, request the reading of data as big endian data.
	 */
	public final boolean bigEndian;

	public ByteReader(byte[] data, boolean bigEndian) {
		this.data = data;
		this.bigEndian = bigEndian;
	}

	public byte byteAt(int offset) {
		return data[offset];
	}

	public int unsignedByteAt(int offset) {
		// Gives 0-255 instead of a signed byte.
		return Tools.getU8(data, offset);
	}

	public char char16At(int offset) {
		return Tools.get16(data, offset, bigEndian);
	}

	public int unsigned16At(int offset) {
		// The mask keeps the value in 0-65535.
		return Tools.get16(data, offset, bigEndian) & 0xFFFF;
	}

	public int int24At(int offset) {
		return Tools.get24(data, offset, bigEndian);
	}

	public int unsigned24At(int offset) {
		// The mask keeps the value in 0-16777215.
		return Tools.get24(data, offset, bigEndian) & 0xFFFFFF;
	}

	public int int32At(int offset) {
		return Tools.get32(data, offset, bigEndian);
	}

}
