/*
 * Reads and writes 4-, 2- and 1-bit pixels packed into bytes of native memory. The byte index and
 * bit shift are computed from x, y and a row width in bytes. The read and write methods without
 * "At" follow the display layout reported by PixelBits and may pack pixels along x or along y. The
 * "At" readers always pack along x, with rows of width bytes.
 */
package com.fenreren.display.image;

import runtime.memory.NativeMemory;

import com.fenreren.graphics.PixelBits;

public class PixelPacker {

   /**
    * Log2 of the pixels per byte: 1 for nibbles (two per byte), 2 for pairs (four per byte), 3 for
    * bits (eight per byte).
    */
   public static final int NIBBLES_PER_BYTE_LOG2 = 1;
   public static final int PAIRS_PER_BYTE_LOG2 = 2;
   public static final int BITS_PER_BYTE_LOG2 = 3;
   /**
    * Pixels per byte minus one, used to find a pixel's slot within its byte.
    */
   public static final int NIBBLE_INDEX_MASK = 1;
   public static final int PAIR_INDEX_MASK = 3;
   public static final int BIT_INDEX_MASK = 7;
   /**
    * Value masks that keep one pixel of each depth after the shift.
    */
   public static final int NIBBLE_MASK = 15;
   public static final int PAIR_MASK = 3;
   public static final int BIT_MASK = 1;

   public static byte readNibble(int address, int x, int y, int width) {
      return readPacked(address, nibbleOffset(x, y, width), nibbleShift(x, y), NIBBLE_MASK);
   }

   public static byte readPair(int address, int x, int y, int width) {
      return readPacked(address, pairOffset(x, y, width), pairShift(x, y), PAIR_MASK);
   }

   public static byte readBit(int address, int x, int y, int width) {
      return readPacked(address, bitOffset(x, y, width), bitShift(x, y), BIT_MASK);
   }

   public static byte readNibbleAt(int address, int x, int y, int width) {
      return readPacked(address, nibbleRowOffset(x, y, width), nibbleMaskShift(x, y), NIBBLE_MASK);
   }

   public static byte readPairAt(int address, int x, int y, int width) {
      return readPacked(address, pairRowOffset(x, y, width), pairMaskShift(x, y), PAIR_MASK);
   }

   public static byte readBitAt(int address, int x, int y, int width) {
      return readPacked(address, bitRowOffset(x, y, width), bitMaskShift(x, y), BIT_MASK);
   }

   public static void writeNibble(int address, int x, int y, int width, byte value) {
      writePacked(address, nibbleOffset(x, y, width), nibbleShift(x, y), NIBBLE_MASK, value);
   }

   public static void writePair(int address, int x, int y, int width, byte value) {
      writePacked(address, pairOffset(x, y, width), pairShift(x, y), PAIR_MASK, value);
   }

   public static void writeBit(int address, int x, int y, int width, byte value) {
      writePacked(address, bitOffset(x, y, width), bitShift(x, y), BIT_MASK, value);
   }

   private static int nibbleOffset(int x, int y, int width) {
      return computeIndex(x, y, width, NIBBLES_PER_BYTE_LOG2);
   }

   private static int pairOffset(int x, int y, int width) {
      return computeIndex(x, y, width, PAIRS_PER_BYTE_LOG2);
   }

   private static int bitOffset(int x, int y, int width) {
      return computeIndex(x, y, width, BITS_PER_BYTE_LOG2);
   }

   // Byte index of a packed pixel; the packing axis depends on the display layout.
   private static int computeIndex(int x, int y, int width, int log2PixelsPerByte) {
      // In the byte-XY layout, pixels that share a byte are neighbours along x; otherwise they are
      // neighbours along y.
      if (PixelBits.isByteXYLayout()) {
         // For a nibble at x = 5, y = 2 and width 10, shifted is 2 and shifted + y * width gives
         // byte 22.
         int shifted = x >>> log2PixelsPerByte;
         return PixelBits.selectByLayout(shifted + y * width, shifted * width + y,
            shifted + y * width);
      }
      int shifted = y >>> log2PixelsPerByte;
      return PixelBits.selectByLayout(shifted * width + x, shifted + x * width,
         shifted * width + x);
   }

   private static int nibbleRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, NIBBLES_PER_BYTE_LOG2);
   }

   private static int pairRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, PAIRS_PER_BYTE_LOG2);
   }

   private static int bitRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, BITS_PER_BYTE_LOG2);
   }

   private static int rowOffset(int x, int y, int width, int log2PixelsPerByte) {
      // Row-major with width as bytes per row: a bit at x = 13, y = 1 and width 4 is in byte 13
      // >>> 3 + 4 = 5.
      return (x >>> log2PixelsPerByte) + y * width;
   }

   private static int nibbleShift(int x, int y) {
      return maskedShift(x, y, NIBBLES_PER_BYTE_LOG2, NIBBLE_INDEX_MASK);
   }

   private static int pairShift(int x, int y) {
      return maskedShift(x, y, PAIRS_PER_BYTE_LOG2, PAIR_INDEX_MASK);
   }

   private static int bitShift(int x, int y) {
      return maskedShift(x, y, BITS_PER_BYTE_LOG2, BIT_INDEX_MASK);
   }

   private static int maskedShift(int x, int y, int log2PixelsPerByte, int mask) {
      // The slot within the byte is taken from the coordinate PixelBits.selectByByteXY picks, then
      // multiplied by the bits per pixel (the shift of 3 minus log2 is log2 of the depth).
      return (PixelBits.selectByByteXY(x, y) & mask) << (BITS_PER_BYTE_LOG2 - log2PixelsPerByte);
   }

   private static int nibbleMaskShift(int x, int y) {
      return maskShift(x, y, NIBBLES_PER_BYTE_LOG2, NIBBLE_INDEX_MASK);
   }

   private static int pairMaskShift(int x, int y) {
      return maskShift(x, y, PAIRS_PER_BYTE_LOG2, PAIR_INDEX_MASK);
   }

   private static int bitMaskShift(int x, int y) {
      return maskShift(x, y, BITS_PER_BYTE_LOG2, BIT_INDEX_MASK);
   }

   private static int maskShift(int x, int y, int log2PixelsPerByte, int mask) {
      // Always slots along x: a nibble at x = 5 gives (5 & 1) << 2 = 4, the high nibble, so pixels
      // fill each byte from its low bits.
      return (x & mask) << (BITS_PER_BYTE_LOG2 - log2PixelsPerByte);
   }

   private static byte readPacked(int address, int offset, int shift, int mask) {
      // The arithmetic shift can carry the sign in, but the mask drops it: byte 0xA7 shifted by 4
      // gives 0xFA, and & 15 gives 10.
      return (byte) ((byte) (NativeMemory.getInstance().readByte(address + offset) >> shift) & mask);
   }

   private static void writePacked(int address, int offset, int shift, int mask, byte value) {
      // Read-modify-write, so the other pixels sharing the byte are kept.
      byte updated = PixelBits.replaceBits(
         NativeMemory.getInstance().readByte(address + offset), shift, mask, value);
      NativeMemory.getInstance().writeByte(address + offset, updated);
   }
}
