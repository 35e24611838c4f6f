package com.fenreren.compress.inflate.state;

import runtime.memory.NativeStruct;

/**
 * The inflate state in native memory: +0 status, +24 window size, +28 bytes the window holds,
 * +32 window write position, +36 window address, +40 bit buffer, +44 number of bits in it, +60
 * literal/length table address, +64 distance table address, +72 and +76 their root index bits.
 */
public class OutputBits extends NativeStruct {

	/**
	 * Covers the fields up to the one at +76. It is allocated right after the stream struct in the
	 * same native block.
	 */
	public static final int SIZE = 80;

	public OutputBits(int address) {
		super(address);
	}

	public int getInt(int offset) {
		return readInt(offset);
	}

	public void setInt(int offset, int value) {
		writeInt(offset, value);
	}
}
