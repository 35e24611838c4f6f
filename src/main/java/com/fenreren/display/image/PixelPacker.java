package com.fenreren.display.image;

import runtime.memory.NativeMemory;

import com.fenreren.graphics.PixelBits;

/**
 * Reads and writes 1, 2 or 4 bit pixels packed into bytes at a base address.
 */
public class PixelPacker {

   public static final int PIXEL_MASK_1 = 1;
   public static final int PIXEL_MASK_2 = 2;
   public static final int PIXEL_MASK_3 = 3;
   public static final int NIBBLE_SHIFT = 1;
   public static final int PAIR_SHIFT = 3;
   public static final int SEVEN_MASK = 7;
   public static final int FIFTEEN_MASK = 15;
   public static final int PAIR_SHIFT_ALT = 3;
   public static final int NIBBLE_SHIFT_ALT = 1;

   /**
    * These use the layout-dependent index and shift; the "At" variants always pack along x.
    */
   public static byte readNibble(int address, int x, int y, int width) {
      return readPacked(address, nibbleOffset(x, y, width), nibbleShift(x, y), FIFTEEN_MASK);
   }

   public static byte readPair(int address, int x, int y, int width) {
      return readPacked(address, pairOffset(x, y, width), pairShift(x, y), PIXEL_MASK_3);
   }

   public static byte readBit(int address, int x, int y, int width) {
      return readPacked(address, bitOffset(x, y, width), bitShift(x, y), PIXEL_MASK_1);
   }

   public static byte readNibbleAt(int address, int x, int y, int width) {
      return readPacked(address, nibbleRowOffset(x, y, width), nibbleMaskShift(x, y), FIFTEEN_MASK);
   }

   public static byte readPairAt(int address, int x, int y, int width) {
      return readPacked(address, pairRowOffset(x, y, width), pairMaskShift(x, y), PIXEL_MASK_3);
   }

   public static byte readBitAt(int address, int x, int y, int width) {
      return readPacked(address, bitRowOffset(x, y, width), bitMaskShift(x, y), PIXEL_MASK_1);
   }

   public static void writeNibble(int address, int x, int y, int width, byte value) {
      writePacked(address, nibbleOffset(x, y, width), nibbleShift(x, y), FIFTEEN_MASK, value);
   }

   public static void writePair(int address, int x, int y, int width, byte value) {
      writePacked(address, pairOffset(x, y, width), pairShift(x, y), PIXEL_MASK_3, value);
   }

   public static void writeBit(int address, int x, int y, int width, byte value) {
      writePacked(address, bitOffset(x, y, width), bitShift(x, y), PIXEL_MASK_1, value);
   }

   private static int nibbleOffset(int x, int y, int width) {
      return computeIndex(x, y, width, NIBBLE_SHIFT);
   }

   private static int pairOffset(int x, int y, int width) {
      return computeIndex(x, y, width, PIXEL_MASK_2);
   }

   private static int bitOffset(int x, int y, int width) {
      return computeIndex(x, y, width, PIXEL_MASK_3);
   }

   // Byte index of a packed pixel; the packing axis depends on the display layout.
   private static int computeIndex(int x, int y, int width, int log2PixelsPerByte) {
      if (PixelBits.isByteXYLayout()) {
         int shifted = x >>> log2PixelsPerByte;
         return PixelBits.selectByLayout(shifted + y * width, shifted * width + y,
            shifted + y * width);
      }
      int shifted = y >>> log2PixelsPerByte;
      return PixelBits.selectByLayout(shifted * width + x, shifted + x * width,
         shifted * width + x);
   }

   private static int nibbleRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, NIBBLE_SHIFT);
   }

   private static int pairRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, PAIR_SHIFT_ALT - 1);
   }

   private static int bitRowOffset(int x, int y, int width) {
      return rowOffset(x, y, width, PAIR_SHIFT);
   }

   /**
    * Row-major along x: x = 9 at 1 bpp, y = 2, width 4 gives 1 + 8 = 9.
    */
   private static int rowOffset(int x, int y, int width, int log2PixelsPerByte) {
      return (x >>> log2PixelsPerByte) + y * width;
   }

   private static int nibbleShift(int x, int y) {
      return maskedShift(x, y, NIBBLE_SHIFT, NIBBLE_SHIFT);
   }

   private static int pairShift(int x, int y) {
      return maskedShift(x, y, PIXEL_MASK_2, PAIR_SHIFT);
   }

   private static int bitShift(int x, int y) {
      return maskedShift(x, y, PAIR_SHIFT, SEVEN_MASK);
   }

   /**
    * Bit shift within the byte is the pixel's position in the byte times bits per pixel: the third
    * 2-bit pixel shifts by 2 << 1 = 4.
    */
   private static int maskedShift(int x, int y, int log2PixelsPerByte, int mask) {
      return (PixelBits.selectByByteXY(x, y) & mask) << (PAIR_SHIFT - log2PixelsPerByte);
   }

   private static int nibbleMaskShift(int x, int y) {
      return maskShift(x, y, NIBBLE_SHIFT, NIBBLE_SHIFT);
   }

   private static int pairMaskShift(int x, int y) {
      return maskShift(x, y, PIXEL_MASK_2, PAIR_SHIFT);
   }

   private static int bitMaskShift(int x, int y) {
      return maskShift(x, y, PAIR_SHIFT, SEVEN_MASK);
   }

   /**
    * Uses x only, matching rowOffset.
    */
   private static int maskShift(int x, int y, int log2PixelsPerByte, int mask) {
      return (x & mask) << (PAIR_SHIFT - log2PixelsPerByte);
   }

   /**
    * Shifts the signed byte and then masks, so sign extension cannot leak into the result.
    */
   private static byte readPacked(int address, int offset, int shift, int mask) {
      return (byte) ((byte) (NativeMemory.getInstance().readByte(address + offset) >> shift) & mask);
   }

   /**
    * A read-modify-write that keeps the other pixels in the byte; it is not atomic.
    */
   private static void writePacked(int address, int offset, int shift, int mask, byte value) {
      byte updated = PixelBits.replaceBits(
         NativeMemory.getInstance().readByte(address + offset), shift, mask, value);
      NativeMemory.getInstance().writeByte(address + offset, updated);
   }
}
