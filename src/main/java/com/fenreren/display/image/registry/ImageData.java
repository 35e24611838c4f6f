package com.fenreren.display.image.registry;

/**
 * The encoded pixels of an image of the raw format to decode: the data, its byte order, where the
 * pixels start in it and the length of one line (of one column when the memory layout is not XY):
 * in bytes for the packed formats of 1, 2 and 4 bits per pixel, in pixels for the others.
 * <p>
 * The raw format: a header of {@link #HEADER_SIZE} bytes, the signature {@link #SIGNATURE}, then
 * the width, the height and the line length in pixels (16 bits each, in the data's byte order), the
 * format id and a zero byte; the pixels follow in the memory layout of the display (see
 * ImageRegistryTable.isMemoryXYLayout and isByteXYLayout), each line padded to the line length.
 */
public class ImageData {

	public static final byte[] SIGNATURE = { 'R', 'A', 'W', 'I' };
	/**
	 * 4 signature bytes + 2 width + 2 height + 2 line length + 1 format + 1 zero byte = 12; the
	 * OFFSET_ constants below index into this.
	 */
	public static final int HEADER_SIZE = 12;
	public static final int OFFSET_WIDTH = 4;
	public static final int OFFSET_HEIGHT = 6;
	public static final int OFFSET_STRIDE = 8;
	public static final int OFFSET_FORMAT = 10;

	public final byte[] data;
	public final boolean bigEndian;
	private final int dataOffset;
	/**
	 * Kept as a char, so only the low 16 bits survive, as unsigned 0 to 65535; this matches the
	 * header's 16-bit field.
	 */
	private final char stride;

	public ImageData(byte[] data, int dataOffset, int stride, boolean bigEndian) {
		this.data = data;
		this.bigEndian = bigEndian;
		this.dataOffset = dataOffset;
		// A stride above 65535 wraps, e.g. 65536 becomes 0.
		this.stride = (char) stride;
	}

	public int getDataOffset() {
		return this.dataOffset;
	}

	public char getStride() {
		return this.stride;
	}
}
