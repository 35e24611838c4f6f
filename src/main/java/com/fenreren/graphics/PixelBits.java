/*
 * Static helpers for packed 32-bit ARGB pixels and raw memory access. Colour values hold alpha,
 * red, green and blue in one byte each, from the top byte down, as the shift and mask constants
 * define. Memory helpers read multi-byte values byte by byte, either through a NativeBuffer at an
 * offset or from NativeMemory at an absolute address. The layout and endianness queries only read
 * flags on AbstractGraphicsEngine, so their results depend on how that engine is configured.
 */
package com.fenreren.graphics;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;
import com.fenreren.engine.AbstractGraphicsEngine;

public class PixelBits {
  public static final int SHIFT_ALPHA = 24;
  public static final int SHIFT_RED = 16;
  public static final int SHIFT_GREEN = 8;
  public static final int SHIFT_BLUE = 0;
  public static final int MASK_BYTE = 0xFF;
  /**
   * This is the signed byte -1, so a value must already be cast to byte before it is compared with
   * this constant, as isOpaque does.
   */
  public static final byte BYTE_ALL_ONES = (byte) 0xFF;
  public static final int MASK_ALPHA = MASK_BYTE << SHIFT_ALPHA;
  public static final int MASK_RED = MASK_BYTE << SHIFT_RED;
  public static final int MASK_GREEN = MASK_BYTE << SHIFT_GREEN;
  public static final int MASK_BLUE = MASK_BYTE;

  /**
   * The offset counts ints, not bytes: it is shifted left by 2, so offset 3 reads at the buffer
   * address plus 12.
   */
  public static int readIntAt(NativeBuffer buf, int offset) {
    return buf.readInt(buf.getAddress() + (offset << 2));
  }

  public static void writeIntAt(NativeBuffer buf, int offset, int value) {
    buf.writeInt(buf.getAddress() + (offset << 2), value);
  }

  /**
   * With bigEndian true, the byte at offset becomes the lowest byte of the result; with false, it
   * becomes the highest. Each shifted byte is masked to drop sign extension, except the top byte,
   * whose extra sign bits shift out.
   */
  public static int readInt(NativeBuffer buf, int offset, boolean bigEndian) {
    if (bigEndian) {
      return (NativeDisplayHandler.readByte(buf, offset) & 0xFF)
          | ((NativeDisplayHandler.readByte(buf, offset + 1) << 8) & 0xFF00)
          | ((NativeDisplayHandler.readByte(buf, offset + 2) << 16) & 0xFF0000)
          | (NativeDisplayHandler.readByte(buf, offset + 3) << 24);
    }
    return (NativeDisplayHandler.readByte(buf, offset + 3) & 0xFF)
        | ((NativeDisplayHandler.readByte(buf, offset + 2) << 8) & 0xFF00)
        | ((NativeDisplayHandler.readByte(buf, offset + 1) << 16) & 0xFF0000)
        | (NativeDisplayHandler.readByte(buf, offset) << 24);
  }

  public static char readChar(NativeBuffer buf, int offset, boolean bigEndian) {
    if (bigEndian) {
      return (char) ((NativeDisplayHandler.readByte(buf, offset) & 0xFF)
          | ((NativeDisplayHandler.readByte(buf, offset + 1) << 8) & 0xFF00));
    }
    return (char) ((NativeDisplayHandler.readByte(buf, offset + 1) & 0xFF)
        | ((NativeDisplayHandler.readByte(buf, offset) << 8) & 0xFF00));
  }

  public static int readUnsignedByte(NativeBuffer buf, int offset) {
    return NativeDisplayHandler.readByte(buf, offset) & 0xFF;
  }

  public static int toUnsignedByte(int value) {
    return value & 0xFF;
  }

  public static int readMemoryByte(int address) {
    return NativeMemory.getInstance().readByte(address) & 0xFF;
  }

  /**
   * The byte at the lowest address is least significant, so bytes 0x01, 0x02 and 0x03 give
   * 0x030201. writeMedium stores bytes in the same order, so the pair round-trips the low 24 bits.
   */
  public static int readMedium(int address) {
    int b0 = readMemoryByte(address);
    int b1 = readMemoryByte(address + 1);
    int b2 = readMemoryByte(address + 2);
    return (b2 << 16) | (b1 << 8) | b0;
  }

  public static void writeMedium(int address, int value) {
    byte b2 = (byte) (value >> 16);
    byte b1 = (byte) (value >> 8);
    byte b0 = (byte) value;
    NativeMemory.getInstance().writeByte(address, b0);
    NativeMemory.getInstance().writeByte(address + 1, b1);
    NativeMemory.getInstance().writeByte(address + 2, b2);
  }

  /**
   * The alignment must be a power of two for alignment - 1 to act as a mask. alignUp(13, 8) gives
   * (13 + 7) & ~7 = 16, and an already aligned 16 stays 16.
   */
  public static int alignUp(int value, int alignment) {
    return roundUpToMask(value, alignment - 1);
  }

  public static int roundUpToMask(int value, int mask) {
    return (value + mask) & ~mask;
  }

  /**
   * This gives 7 for bpp 1, 3 for bpp 2, 1 for bpp 4, and 0 for bpp 8, 16 or 32.
   */
  public static int lineMask(int bpp) {
    return 7 >>> (bpp >> 1);
  }

  public static boolean hasAllBits(byte value, int mask) {
    return (value & mask) == mask;
  }

  public static byte setBits(byte value, int mask) {
    return (byte) (value | mask);
  }

  public static byte clearBits(byte value, int mask) {
    return (byte) (value & ~mask);
  }

  public static byte setOrClearBits(byte value, int mask, boolean enabled) {
    return enabled ? setBits(value, mask) : clearBits(value, mask);
  }

  public static byte shiftAndMask(byte value, int shift, int mask) {
    return (byte) ((value >> shift) & mask);
  }

  /**
   * The mask is first cleared at the shift, then the field, trimmed to the mask, is ORed in. Value
   * 0xFF with shift 4, mask 3 and field 1 gives 0xDF.
   */
  public static byte replaceBits(byte value, int shift, int mask, int field) {
    return setBits(clearBits(value, mask << shift), (field & mask) << shift);
  }

  public static int stripAlpha(int argb) {
    return argb & 0xFFFFFF;
  }

  public static boolean isOpaque(int argb) {
    // The cast to byte turns an alpha of 255 into -1, so it matches BYTE_ALL_ONES.
    return isAllOnes((byte) getAlpha(argb));
  }

  public static boolean isTransparent(int argb) {
    return isZero((byte) getAlpha(argb));
  }

  public static boolean isAllOnes(byte value) {
    return value == BYTE_ALL_ONES;
  }

  public static boolean isZero(byte value) {
    return value == 0;
  }

  /**
   * The unsigned shift keeps alpha in 0..255, while getSignedAlpha sign-extends: 0xFF000000 gives
   * 255 here and -1 there.
   */
  public static int getAlpha(int argb) {
    return argb >>> SHIFT_ALPHA;
  }

  public static int getSignedAlpha(int argb) {
    return argb >> SHIFT_ALPHA;
  }

  public static int getRed(int argb) {
    return (argb >> SHIFT_RED) & MASK_BYTE;
  }

  public static int getGreen(int argb) {
    return (argb >> SHIFT_GREEN) & MASK_BYTE;
  }

  public static int getBlue(int argb) {
    return argb & MASK_BYTE;
  }

  public static int packRgb(int red, int green, int blue) {
    return (red << SHIFT_RED) | (green << SHIFT_GREEN) | (blue << SHIFT_BLUE);
  }

  public static int packArgb(int alpha, int red, int green, int blue) {
    return withAlpha(alpha, packRgb(red, green, blue));
  }

  /**
   * Bits already in colorValue's top byte are not cleared; they are ORed together with the new
   * alpha.
   */
  public static int withAlpha(int alpha, int colorValue) {
    return (alpha << SHIFT_ALPHA) | colorValue;
  }

  public static int setAlphaBits(int alpha, int colorValue) {
    return withAlpha(alpha, colorValue);
  }

  /**
   * A 4-bit alpha is widened by repeating the nibble: 15 * 0x11 = 255 and 8 * 0x11 = 0x88. The
   * 2-bit and 1-bit variants below scale the same way, with 3 * 0x55 and 1 * 0xFF both giving 255.
   */
  public static int withAlpha4Bits(int alpha, int colorValue) {
    return withAlpha(alpha * 0x11, colorValue);
  }

  public static int withAlpha2Bits(int alpha, int colorValue) {
    return withAlpha(alpha * 0x55, colorValue);
  }

  public static int withAlpha1Bit(int alpha, int colorValue) {
    return withAlpha(alpha * 0xFF, colorValue);
  }

  public static int packOpaqueRgb(int red, int green, int blue) {
    return MASK_ALPHA | packRgb(red, green, blue);
  }

  public static int toOpaque(int argb) {
    return MASK_ALPHA | argb;
  }

  public static int toGray(int argb) {
    return luminance(getRed(argb), getGreen(argb), getBlue(argb));
  }

  public static int luminance(int red, int green, int blue) {
    // The three weights sum to 16384, so shifting right by 14 divides by that total, and white
    // (255, 255, 255) stays 255.
    return ((red * 3483) + (green * 11718) + (blue * 1183)) >> 14;
  }

  public static int premultiplyAlpha(int argb) {
    int alpha = getAlpha(argb);
    // A zero alpha returns the input unchanged, keeping its colour channels instead of zeroing
    // them.
    if (alpha == 0) {
      return argb;
    }
    // Each channel becomes channel * alpha / 255, truncated, so with alpha 128 a red of 255
    // becomes 128.
    return packArgb(alpha, multiplyByAlpha(alpha, getRed(argb)),
        multiplyByAlpha(alpha, getGreen(argb)), multiplyByAlpha(alpha, getBlue(argb)));
  }

  private static int multiplyByAlpha(int alpha, int channel) {
    return (channel * alpha) / 255;
  }

  public static int unpremultiplyAlpha(int argb) {
    int alpha = getAlpha(argb);
    // A zero alpha is returned as is, which also keeps divideByAlpha from dividing by zero.
    if (alpha == 0) {
      return argb;
    }
    return packArgb(alpha, divideByAlpha(alpha, getRed(argb)), divideByAlpha(alpha, getGreen(argb)),
        divideByAlpha(alpha, getBlue(argb)));
  }

  private static int divideByAlpha(int alpha, int channel) {
    // Truncation in both directions loses precision: red 200 with alpha 128 premultiplies to 100,
    // and 100 * 255 / 128 gives back 199.
    return (channel * 0xFF) / alpha;
  }

  public static char toBigEndianChar(char value) {
    // When EmbIsBigEndian is false, the char is rebuilt from its bytes with the low byte passed
    // first; when it is true, the char is returned unchanged.
    return AbstractGraphicsEngine.EmbIsBigEndian
        ? value
        : NativeDisplayHandler.makeChar(NativeDisplayHandler.lowByte(value),
            NativeDisplayHandler.highByte(value));
  }

  public static int toBigEndianInt(int value) {
    return AbstractGraphicsEngine.EmbIsBigEndian
        ? value
        : NativeDisplayHandler.makeInt(toBigEndianChar(NativeDisplayHandler.lowChar(value)),
            toBigEndianChar(NativeDisplayHandler.highChar(value)));
  }

  public static boolean isMemoryXYLayout() {
    return AbstractGraphicsEngine.EmbIsMemoryXYLayout;
  }

  public static boolean isUnused() {
    return false;
  }

  public static boolean isByteXYLayout() {
    return AbstractGraphicsEngine.EmbIsByteXYLayout;
  }

  /**
   * isUnused always returns false, so when the memory-XY layout is off this always returns
   * otherValue and byteXyValue is never reached.
   */
  public static int selectByLayout(int memoryXyValue, int otherValue, int byteXyValue) {
    if (isMemoryXYLayout()) {
      return memoryXyValue;
    }
    if (!isUnused()) {
      return otherValue;
    }
    return byteXyValue;
  }

  public static int selectByByteXY(int trueValue, int falseValue) {
    return isByteXYLayout() ? trueValue : falseValue;
  }

  public static boolean isStandardType(int type) {
    // Only types 1, 2, 5 and 7 return false; every other value, negatives included, returns true.
    switch (type) {
      case 1:
      case 2:
      case 5:
      case 7:
        return false;
      default:
        return true;
    }
  }

  public static int min(int a, int b) {
    return a > b ? b : a;
  }

  public static int max(int a, int b) {
    return a < b ? b : a;
  }
}
