/*
 * Reads values at a base offset plus a relative offset. Every accessor adds the base to its
 * argument and delegates to ByteReader with the same endianness, so one relative layout can be
 * read at several places in the data. The base is 0 until setOffset is called.
 */
package com.fenreren.display.image.reader;

/**
 * Reads bytes relative to a settable base offset.
 */
public class OffsetByteReader extends ByteReader {

	/**
	 * Base added to every read; it shadows the parameter name in the accessors, so the field is
	 * always reached as this.offset.
	 */
	private int offset;

	public OffsetByteReader(byte[] data, boolean bigEndian) {
		super(data, bigEndian);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public byte byteAt(int offset) {
		return super.byteAt(this.offset + offset);
	}

	@Override
	public int unsignedByteAt(int offset) {
		return super.unsignedByteAt(this.offset + offset);
	}

	@Override
	public char char16At(int offset) {
		return super.char16At(this.offset + offset);
	}

	@Override
	public int unsigned16At(int offset) {
		// Example: after setOffset(100), unsigned16At(4) reads the two bytes at 104 and 105.
		return super.unsigned16At(this.offset + offset);
	}

	@Override
	public int int24At(int offset) {
		return super.int24At(this.offset + offset);
	}

	@Override
	public int unsigned24At(int offset) {
		return super.unsigned24At(this.offset + offset);
	}

	@Override
	public int int32At(int offset) {
		return super.int32At(this.offset + offset);
	}
}
