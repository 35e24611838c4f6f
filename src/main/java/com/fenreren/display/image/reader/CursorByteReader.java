/*
 * Reads values one after another from a position that starts at 0. Each read uses the inherited
 * endianness at the current position, then moves the position by the width just read. setPosition
 * jumps to an absolute offset and advance moves relative to the current one.
 */
package com.fenreren.display.image.reader;

/**
 * Reads bytes sequentially from a current position that advances with each read.
 */
public class CursorByteReader extends ByteReader {

	private int position = 0;

	public CursorByteReader(byte[] data, boolean bigEndian) {
		super(data, bigEndian);
	}

	public void setPosition(int offset) {
		this.position = offset;
	}

	public void advance(int offset) {
		this.position += offset;
	}

	public byte readByte() {
		byte v = super.byteAt(position);
		this.position += 1;
		return v;
	}

	public int readU8() {
		int v = super.unsignedByteAt(position);
		this.position += 1;
		return v;
	}

	public int readU16() {
		// The value comes from the old position; the step of 2 follows.
		int v = super.unsigned16At(position);
		this.position += 2;
		return v;
	}

	public int readU24() {
		int v = super.unsigned24At(position);
		this.position += 3;
		return v;
	}

	public int readU32() {
		// Returns the raw 32-bit value, so a set top bit gives a negative int.
		int v = super.int32At(position);
		this.position += 4;
		return v;
	}


}
