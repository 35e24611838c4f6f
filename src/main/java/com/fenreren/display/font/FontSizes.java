/*
 * Reads the five fields of a font glyph entry directly from native memory at an absolute entry
 * address, such as the one FontHeader.getGlyphEntry returns. A wide entry holds 16-bit big-endian
 * fields and a narrow entry holds unsigned bytes. The same boolean must be passed to getEntrySize
 * and to every field getter, or the offsets will not match the entry layout.
 */
package com.fenreren.display.font;

import runtime.memory.NativeMemory;
import runtime.memory.tools.NativeTools;

import com.fenreren.graphics.PixelBits;

public class FontSizes {

   public static final int DEFAULT_STEP = 2;

   private static final int OFFSET_ADVANCE = 0;
   private static final int OFFSET_X = 1;
   private static final int OFFSET_Y = 2;
   private static final int OFFSET_WIDTH = 3;
   private static final int OFFSET_HEIGHT = 4;
   private static final int ENTRY_SIZE = 5;
   private static final int WIDE_OFFSET_ADVANCE = 0;
   private static final int WIDE_OFFSET_X = 2;
   private static final int WIDE_OFFSET_Y = 4;
   private static final int WIDE_OFFSET_WIDTH = 6;
   private static final int WIDE_OFFSET_HEIGHT = 8;
   private static final int WIDE_ENTRY_SIZE = 10;

   /**
    * Entries are packed back to back, so the entry of index i lies i times this size (5 or 10
    * bytes) after the first one.
    */
   public static int getEntrySize(boolean wide) {
      return wide ? WIDE_ENTRY_SIZE : ENTRY_SIZE;
   }

   public static int getAdvance(int entry, boolean wide) {
      return readField(entry, wide, WIDE_OFFSET_ADVANCE, OFFSET_ADVANCE);
   }

   public static int getOffsetX(int entry, boolean wide) {
      return readField(entry, wide, WIDE_OFFSET_X, OFFSET_X);
   }

   public static int getOffsetY(int entry, boolean wide) {
      return readField(entry, wide, WIDE_OFFSET_Y, OFFSET_Y);
   }

   public static int getBitmapWidth(int entry, boolean wide) {
      return readField(entry, wide, WIDE_OFFSET_WIDTH, OFFSET_WIDTH);
   }

   public static int getBitmapHeight(int entry, boolean wide) {
      return readField(entry, wide, WIDE_OFFSET_HEIGHT, OFFSET_HEIGHT);
   }

   // Wide entries store 16-bit fields, narrow entries 8-bit fields.
   private static int readField(int entry, boolean wide, int wideOffset,
      int offset) {
      // Both layouts keep the fields in the same order, so only the offset and width change: the
      // height of a narrow entry is the byte at entry + 4, and that of a wide entry is the 16-bit
      // field at entry + 8.
      return wide ? readChar(entry, wideOffset) : readByte(entry, offset);
   }

   private static int readByte(int entry, int offset) {
      // Unsigned, so a stored 0xFF gives 255 rather than -1.
      return NativeTools.toUnsigned(
         NativeMemory.getInstance().readByte(entry + offset));
   }

   private static int readChar(int entry, int offset) {
      // Converted from the font's big-endian order, so the bytes 0x01 0x02 give 258.
      return PixelBits.toBigEndianChar(
         NativeMemory.getInstance().readShort(entry + offset));
   }
}
