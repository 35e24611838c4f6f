package com.fenreren.compress.inflate.stream;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeStruct;

/**
 * The stream structure of the inflater in native memory: +0 address of the next input byte, +4
 * input bytes left, +12 address of the next output byte, +16 output bytes left, +32 address of
 * the inflate state ({@link com.fenreren.compress.inflate.state.OutputBits}).
 */
public class InputBits extends NativeStruct {

	/**
	 * Covers the fields up to the state address at +32. The state struct starts right after it in
	 * the same native block.
	 */
	public static final int SIZE = 36;

	public InputBits(NativeBuffer memory) {
		super(memory, 0);
	}

	public int getInt(int offset) {
		return readInt(offset);
	}

	public void setInt(int offset, int value) {
		writeInt(offset, value);
	}
}
