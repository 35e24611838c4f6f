package com.fenreren.display.image.decoders;

import core.memory.ImageUtilsStruct;
import runtime.memory.NativeBuffer;

import com.fenreren.compress.inflate.Inflater;
import com.fenreren.display.image.OffScreenDecoder;
import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.microbsp.microui.Tools;

import java.util.Arrays;

/**
 * Decoder of the PNG images that are not interlaced, with 8 bits per sample or fewer: gray, gray
 * with alpha, truecolor, truecolor with alpha and palette colors, with a tRNS chunk or not.
 */
public class PrimaryDecoder extends OffScreenDecoder {

	/**
	 * The 8-byte signature plus the IHDR chunk: length, type, 13 data bytes and CRC, which is 25
	 * bytes.
	 */
	private static final int HEADER_SIZE = 33;
	private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n' };
	private static final int CHUNK_IHDR = 0x49484452;
	private static final int CHUNK_PLTE = 0x504C5445;
	private static final int CHUNK_TRNS = 0x74524E53;
	private static final int CHUNK_IDAT = 0x49444154;
	private static final int CHUNK_IEND = 0x49454E44;
	/**
	 * The passes of an image, each as x start, y start, x step and y step: one pass, or the seven
	 * passes of the Adam7 interlace method.
	 */
	private static final int[][] SINGLE_PASS = { { 0, 0, 1, 1 } };
	private static final int[][] ADAM7_PASSES = { { 0, 0, 8, 8 }, { 4, 0, 8, 8 }, { 0, 4, 4, 8 }, { 2, 0, 4, 4 },
			{ 0, 2, 2, 4 }, { 1, 0, 2, 2 }, { 0, 1, 1, 2 } };

	/**
	 * Tells whether this decoder decodes the images of the given interlace method.
	 */
	protected boolean acceptsInterlace(int interlace) {
		return interlace == 0;
	}

	@Override
	public boolean canDecode(NativeBuffer buffer, int length) {
		if (length < HEADER_SIZE) {
			return false;
		}
		for (int i = 0; i < SIGNATURE.length; i++) {
			if (NativeBuffer.byteAt(buffer, i) != SIGNATURE[i]) {
				return false;
			}
		}
		// Byte 24 is the IHDR bit depth. Depth 16 is refused here.
		int depth = NativeBuffer.byteAt(buffer, 24);
		// Offset 12 is the type of the first chunk, which must be IHDR.
		return PixelBits.readInt(buffer, 12, false) == CHUNK_IHDR && depth > 0 && depth <= 8
				&& acceptsInterlace(NativeBuffer.byteAt(buffer, 28));
	}

	@Override
	public byte getDefaultFormat() {
		return 2;
	}

	/**
	 * Decodes the whole image before the off-screen image is opened, so invalid data opens none.
	 *
	 * @return the result of opening the off-screen image, or -1 when the data is invalid.
	 */
	@Override
	public int decode(NativeBuffer buffer, int length, byte format, SpriteHeader sprite) {
		byte[] data = new byte[length];
		for (int i = length; --i >= 0;) {
			data[i] = NativeBuffer.byteAt(buffer, i);
		}
		// IHDR fields are big-endian: width at 16, height at 20, then depth, color type,
		// compression, filter and interlace.
		int width = Tools.get32(data, 16, true);
		int height = Tools.get32(data, 20, true);
		int depth = data[24];
		int colorType = data[25];
		// Samples per pixel of each color type. 0 marks an unknown type.
		int channels = colorType == 0 || colorType == 3 ? 1 : colorType == 2 ? 3 : colorType == 4 ? 2 : colorType == 6 ? 4 : 0;
		// truecolor and the alpha types have 8 or 16 bits per sample; only gray and palette have 1, 2 and 4
		if (channels == 0 || width <= 0 || height <= 0 || (colorType != 0 && colorType != 3 && depth != 8)
				|| 8 % depth != 0 || data[26] != 0 || data[27] != 0
				|| (long) width * height > Integer.MAX_VALUE / 4) {
			// 8 % depth refuses depths 3, 5, 6 and 7. Compression and filter methods must be 0.
			// The pixel count is capped so the int array and inflated size stay in range.
			return -1;
		}
		int[][] passes = data[28] == 0 ? SINGLE_PASS : ADAM7_PASSES;
		// the chunks: palette, transparency and the compressed data, which may be split
		byte[] palette = new byte[0];
		byte[] transparency = null;
		// the IDAT chunks together are shorter than the data
		byte[] compressed = new byte[length + Inflater.INPUT_PADDING];
		int compressedLength = 0;
		int position = 8;
		boolean end = false;
		while (!end) {
			// Each chunk has 12 bytes around its data: length, type and CRC. Running out before
			// IEND fails.
			if (position + 12 > length) {
				return -1;
			}
			int size = Tools.get32(data, position, true);
			int type = Tools.get32(data, position + 4, true);
			// Compares size with what remains, so position + size cannot overflow.
			if (size < 0 || size > length - position - 12) {
				return -1;
			}
			if (type == CHUNK_PLTE) {
				// A repeated PLTE or tRNS replaces the earlier one.
				palette = Arrays.copyOfRange(data, position + 8, position + 8 + size);
			} else if (type == CHUNK_TRNS) {
				transparency = Arrays.copyOfRange(data, position + 8, position + 8 + size);
			} else if (type == CHUNK_IDAT) {
				System.arraycopy(data, position + 8, compressed, compressedLength, size);
				compressedLength += size;
			}
			end = type == CHUNK_IEND;
			position += size + 12;
		}
		int bitsPerPixel = depth * channels;
		int inflatedSize = 0;
		for (int p = 0; p < passes.length; p++) {
			int passWidth = passSize(width, passes[p][0], passes[p][2]);
			int passHeight = passSize(height, passes[p][1], passes[p][3]);
			if (passWidth != 0) {
				// Each line has a filter type byte before its pixel bytes. For example, width 10
				// at 4-bit gray gives 1 + (40 + 7) / 8 = 6 bytes. Empty passes have no lines.
				inflatedSize += passHeight * (1 + (passWidth * bitsPerPixel + 7) / 8);
			}
		}
		// Fails unless the data inflates to exactly inflatedSize bytes.
		byte[] raw = Inflater.inflate(compressed, compressedLength, inflatedSize);
		if (raw == null) {
			return -1;
		}
		int[] pixels = new int[width * height];
		int offset = 0;
		for (int p = 0; p < passes.length; p++) {
			int[] pass = passes[p];
			int passWidth = passSize(width, pass[0], pass[2]);
			int passHeight = passSize(height, pass[1], pass[3]);
			if (passWidth == 0) {
				continue;
			}
			int stride = (passWidth * bitsPerPixel + 7) / 8;
			for (int row = 0; row < passHeight; row++) {
				// Filters work on whole bytes, so bytes per pixel is at least 1 even for depths
				// below 8. The line above is taken from the same pass.
				if (!unfilter(raw, offset, stride, row == 0 ? -1 : offset - stride - 1, (bitsPerPixel + 7) / 8)) {
					return -1;
				}
				for (int column = 0; column < passWidth; column++) {
					// A palette index must have all three of its palette bytes.
					if (colorType == 3 && sample(raw, offset + 1, column, depth) * 3 >= palette.length) {
						return -1;
					}
					// The pass start plus the row and column times the pass steps gives the
					// pixel's place in the image.
					pixels[(pass[1] + row * pass[3]) * width + pass[0] + column * pass[2]] = toARGB(raw, offset + 1, column, depth, colorType, palette, transparency);
				}
				// Skips the filter type byte and the line.
				offset += stride + 1;
			}
		}
		// Opened only after every pixel has decoded, so invalid data opens no image.
		int result = openOffScreen(width, height, format, sprite);
		if (result >= 0) {
			ImageUtilsStruct struct = getPlatform().platformImageUtilsGetStruct();
			getPlatform().platformImageUtilsPrepareSet(struct, sprite);
			for (int y = height; --y >= 0;) {
				for (int x = width; --x >= 0;) {
					getPlatform().platformImageUtilsSet(struct, pixels[y * width + x], x, y);
				}
			}
			// Fully opaque only for color types without the alpha bit (4) and with no tRNS chunk.
			if ((colorType & 4) == 0 && transparency == null) {
				getPlatform().platformSetFullyOpaque(sprite);
			}
		}
		return result;
	}

	// pixels of a pass along one axis
	private static int passSize(int size, int start, int step) {
		// For example, width 10, start 4, step 8 gives 1 pixel, and width 4 with start 4 gives 0.
		return size <= start ? 0 : (size - start + step - 1) / step;
	}

	/**
	 * Undoes the filter of the line at offset (its filter type byte, then stride bytes), given
	 * the offset of the line before (-1 for none) and the bytes per pixel.
	 */
	private static boolean unfilter(byte[] raw, int offset, int stride, int previous, int bytesPerPixel) {
		int filter = raw[offset];
		for (int i = 1; i <= stride; i++) {
			// Bytes before the first pixel count as 0, and so does the line above the first line.
			int left = i > bytesPerPixel ? raw[offset + i - bytesPerPixel] & 0xFF : 0;
			int up = previous < 0 ? 0 : raw[previous + i] & 0xFF;
			int upLeft = previous < 0 || i <= bytesPerPixel ? 0 : raw[previous + i - bytesPerPixel] & 0xFF;
			int predictor;
			switch (filter) {
			case 0:
				predictor = 0;
				break;
			case 1:
				predictor = left;
				break;
			case 2:
				predictor = up;
				break;
			case 3:
				// The average rounds down.
				predictor = (left + up) >> 1;
				break;
			case 4:
				int estimate = left + up - upLeft;
				int toLeft = Math.abs(estimate - left);
				int toUp = Math.abs(estimate - up);
				int toUpLeft = Math.abs(estimate - upLeft);
				// Paeth predictor: ties prefer left, then up.
				predictor = toLeft <= toUp && toLeft <= toUpLeft ? left : toUp <= toUpLeft ? up : upLeft;
				break;
			default:
				return false;
			}
			// Byte addition wraps modulo 256, as the filters require.
			raw[offset + i] += predictor;
		}
		return true;
	}

	// the sample of the given index in a line, for samples of depth bits packed from the high bits
	private static int sample(byte[] line, int offset, int index, int depth) {
		int bit = index * depth;
		// For example, depth 2 and index 5 give bit 10: byte 1, shifted right by 4.
		return (line[offset + (bit >> 3)] >> (8 - depth - (bit & 7))) & ((1 << depth) - 1);
	}

	/**
	 * Gets the ARGB color of a pixel of a line.
	 */
	private static int toARGB(byte[] line, int offset, int index, int depth, int colorType, byte[] palette, byte[] transparency) {
		switch (colorType) {
		case 0:
			int gray = sample(line, offset, index, depth);
			// The tRNS gray value is 16 bits.
			boolean transparent = transparency != null && transparency.length >= 2 && Tools.get16(transparency, 0, true) == gray;
			// Scales to 8 bits. For example, 4-bit gray 10 gives 10 × 255 / 15 = 170.
			return (transparent ? 0 : 0xFF000000) | (gray * 255 / ((1 << depth) - 1)) * 0x010101;
		case 2:
			int rgb = (line[offset + index * 3] & 0xFF) << 16 | (line[offset + index * 3 + 1] & 0xFF) << 8 | (line[offset + index * 3 + 2] & 0xFF);
			boolean keyed = transparency != null && transparency.length >= 6
					&& rgb == (Tools.get16(transparency, 0, true) << 16 | Tools.get16(transparency, 2, true) << 8 | Tools.get16(transparency, 4, true));
			return (keyed ? 0 : 0xFF000000) | rgb;
		case 3:
			int entry = sample(line, offset, index, depth);
			// Palette entries past the end of tRNS stay opaque.
			int alpha = transparency != null && entry < transparency.length ? transparency[entry] & 0xFF : 0xFF;
			return alpha << 24 | (palette[entry * 3] & 0xFF) << 16 | (palette[entry * 3 + 1] & 0xFF) << 8 | (palette[entry * 3 + 2] & 0xFF);
		case 4:
			// Gray with alpha: the gray byte, then the alpha byte.
			return (line[offset + index * 2 + 1] & 0xFF) << 24 | (line[offset + index * 2] & 0xFF) * 0x010101;
		default:
			// Truecolor with alpha: R, G and B, then A.
			return (line[offset + index * 4 + 3] & 0xFF) << 24 | (line[offset + index * 4] & 0xFF) << 16
					| (line[offset + index * 4 + 1] & 0xFF) << 8 | (line[offset + index * 4 + 2] & 0xFF);
		}
	}
}
