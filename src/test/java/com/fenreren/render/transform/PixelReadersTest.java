/*
 * Checks the readers for sprites of 1-, 2-, 4- and 8-bit coverage (formats 22, 21, 20 and 19).
 * Each reader turns the coverage of a pixel into the alpha byte of the fixed color 0x123456. In
 * each case a row starts on a byte boundary, and the first pixel of a byte sits in its lowest
 * bits.
 */
package com.fenreren.render.transform;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.render.PixelReader;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.memory.manager.BufferUtils;

import runtime.memory.NativeBuffer;

class PixelReadersTest {

	private static final int COLOR = 0x123456;

	@Test
	void packedCoverageBecomesTheAlphaOfTheColor() {
		System.setProperty("arch.endianness", "little");
		BufferUtils.initialize(new char[0]);

		// 1 bit, 10 pixels a row: 2 bytes a row, pixel 0 in the lowest bit
		PixelReader reader = new Format22PixelReader(sprite(22, 10, new byte[] { 0, 0, 0, 0x02 }), COLOR);
		// Row 1 starts at byte 2. Pixel 9 is bit 1 of byte 3, set by 0x02, so alpha is 0xFF. Pixel
		// 8 is bit 0, which is clear, so alpha is 0.
		assertEquals(0xFF123456, reader.readPixel(9, 1));
		assertEquals(0x00123456, reader.readPixel(8, 1));
		// 2 bits, 5 pixels a row: 2 bytes a row
		reader = new Format21PixelReader(sprite(21, 5, new byte[] { 0x20, 0, 0, 0x01 }), COLOR);
		// Pixel 2 of row 0 is bits 4-5 of byte 0; 0x20 gives 2 there, and 2 of 3 levels scales to
		// 0xAA. Pixel 4 of row 1 is bits 0-1 of byte 3, value 1, which gives 0x55.
		assertEquals(0xAA123456, reader.readPixel(2, 0));
		assertEquals(0x55123456, reader.readPixel(4, 1));
		// 4 bits, 3 pixels a row: 2 bytes a row
		reader = new Format20PixelReader(sprite(20, 3, new byte[] { 0, 0, (byte) 0xC0, 0 }), COLOR);
		// Row 1 starts at byte 2. Pixel 1 is its high nibble, 0xC, repeated to 0xCC; pixel 0 is
		// the low nibble, 0.
		assertEquals(0xCC123456, reader.readPixel(1, 1));
		assertEquals(0x00123456, reader.readPixel(0, 1));
		// 8 bits, 3 pixels a row
		reader = new Format19PixelReader(sprite(19, 3, new byte[] { 0, 0, 0, 0, 0, (byte) 0x80 }), COLOR);
		// With a byte a pixel the coverage is the alpha as it is. Row 1 starts at byte 3, so pixel
		// 2 is byte 5, 0x80.
		assertEquals(0x80123456, reader.readPixel(2, 1));
	}

	private static SpriteHeader sprite(int format, int width, byte[] pixels) {
		NativeBuffer data = BufferUtils.wrapBytes(pixels);
		SpriteHeader sprite = new SpriteHeader(BufferUtils.wrapBytes(new byte[SpriteHeader.OFFSET_END]), 0);
		// The header lives in its own zeroed buffer of SpriteHeader.OFFSET_END bytes and is given
		// the address of the wrapped pixel bytes.
		SpriteHeader.initializeWithIndex(sprite, data.getAddress(), width, 2, 0, (byte) format);
		return sprite;
	}
}
