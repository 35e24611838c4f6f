package com.fenreren.display.image.registry;

/**
 * The encoded pixels of an image to decode: the data, where the pixels start in it and the
 * number of bytes of one line.
 */
public class ImageData {

	public final byte[] data;
	private final int dataOffset;
	private final char stride;

	public ImageData(byte[] data, int dataOffset, int stride) {
		this.data = data;
		this.dataOffset = dataOffset;
		this.stride = (char) stride;
	}

	public int getDataOffset() {
		return this.dataOffset;
	}

	public char getStride() {
		return this.stride;
	}
}
