package com.fenreren.display.font;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeStruct;

import com.fenreren.graphics.PixelBits;

/**
 * Fixed-offset view of a font header; multi-byte fields are big-endian.
 * <p>
 * The font resource, as this engine reads it (versions 6 and 7 are the same):
 * <ul>
 * <li>0: "MEJ_FNT", then the version byte (see {@link #hasFontSignature});</li>
 * <li>8: bits 0-1, log2 of the bits per pixel of the glyphs (1, 2, 4 or 8);</li>
 * <li>9: flags: 0x10 wide glyph entries, 0x80 the font has a default char;</li>
 * <li>10 and 12: first and last char of the first char range; 14 and 16: the same for the second
 * range (a range whose first char is above its last one is empty);</li>
 * <li>18: the default char, drawn in place of a char the font lacks when flag 0x80 is set;
 * without it such a char draws nothing and has no width;</li>
 * <li>20 to 23: ascent, descent, leading and max width, unsigned bytes;</li>
 * <li>24 and 28: the font's identifiers, 32-bit, 0 for none;</li>
 * <li>32: the glyph count, 32-bit;</li>
 * <li>36: the glyph entries, the chars of the first range then those of the second, each of five
 * fields (see {@link FontSizes}), bytes or, with wide entries, 16-bit: the advance width, the x
 * and y offsets of the bitmap in the char's cell (whose top-left corner is the drawing point),
 * and the bitmap's width and height;</li>
 * <li>after the entries: the glyph bitmaps in entry order, each of {@link #computeGlyphWidth}
 * bytes: rows from the top, each row starting on a byte, pixels packed from the low bits of each
 * byte; a pixel is the glyph's coverage (0 transparent, all ones opaque).</li>
 * </ul>
 * Other bits and fields are not read by the engine.
 */
public class FontHeader extends NativeStruct {

   private static final int OFFSET_12 = 12;
   private static final int LENGTH_3 = 3;
   private static final int LENGTH_2 = 2;
   private static final int NONE_0 = 0;

   private static final int FLAG_128 = 0x80;
   private static final int FLAG_64 = 0x40;
   private static final int FLAG_32 = 0x20;
   private static final int FLAG_16 = 0x10;

   private static final int FIELD_12 = 12;
   private static final int FIELD_2 = 2;

   public static final int TYPE_0 = 0;
   public static final int TYPE_1 = 1;
   public static final int TYPE_2 = 2;
   public static final int TYPE_3 = 3;
   public static final int TYPE_4 = 4;
   public static final int TYPE_5 = 5;
   public static final int TYPE_6 = 6;
   public static final int TYPE_7 = 7;
   public static final int TYPE_8 = 8;
   public static final int TYPE_9 = 9;
   public static final int TYPE_10 = 10;
   public static final int TYPE_12 = 12;
   public static final int TYPE_14 = 14;
   public static final int TYPE_16 = 16;
   public static final int TYPE_18 = 18;
   public static final int TYPE_20 = 20;
   public static final int TYPE_21 = 21;
   public static final int TYPE_22 = 22;
   public static final int TYPE_23 = 23;
   public static final int TYPE_24 = 24;
   public static final int TYPE_26 = 26;
   public static final int TYPE_28 = 28;
   public static final int TYPE_30 = 30;
   public static final int TYPE_32 = 32;
   public static final int TYPE_36 = 36;

   public FontHeader(char ch) {
      super(ch);
   }

   public FontHeader(int value) {
      super(value);
   }
   public FontHeader(NativeBuffer buffer, char ch) {
      super(buffer, ch);
   }

   public FontHeader(NativeBuffer buffer, int value) {
      super(buffer, value);
   }

   // Header starts with "MEJ_FNT" followed by format version 6 or 7.
   public static boolean hasFontSignature(FontHeader header) {
      if (header.readByte(TYPE_0) == 'M' && header.readByte(TYPE_1) == 'E'
         && header.readByte(TYPE_2) == 'J' && header.readByte(TYPE_3) == '_'
         && header.readByte(TYPE_4) == 'F' && header.readByte(TYPE_5) == 'N'
         && header.readByte(TYPE_6) == 'T'
         && (header.readByte(TYPE_7) == 7 || header.readByte(TYPE_7) == 6)) {
         return true;
      }
      return false;
   }

   public static boolean hasFlag32(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(TYPE_9), FLAG_32);
   }

   /**
    * Bits 2 to 4 of byte 9 plus one, so the result is in 1..8.
    */
   public static int getBitDepth(FontHeader header) {
      return PixelBits.shiftAndMask(header.readByte(TYPE_9), LENGTH_2, LENGTH_3) + 1;
   }

   public static boolean hasFlag64(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(TYPE_9), FLAG_64);
   }

   public static boolean hasFlag128(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(TYPE_9), FLAG_128);
   }

   public static boolean hasFlag16(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(TYPE_9), FLAG_16);
   }

   /**
    * Low three bits of byte 8 are a log2 exponent: a value of 2 gives 4 bits per pixel.
    */
   public static int getBitsPerPixel(FontHeader header) {
      return (1 << PixelBits.shiftAndMask(header.readByte(TYPE_8), NONE_0, LENGTH_3));
   }

   /**
    * Any depth other than 2, 4 or 8, including 1, maps to the default code.
    */
   public static byte getFormatCode(FontHeader header) {
      switch (getBitsPerPixel(header)) {
         case 2:
            return 21;
         case 4:
            return 20;
         case 8:
            return 19;
         default:
            return 22;
      }
   }

   /**
    * Bits 2 to 4 of byte 8 plus two, times the field at offset 16; e.g. 3 and 10 give (3 + 2) * 10
    * = 50.
    */
   public static int getRowStride(FontHeader header) {
      return (PixelBits.shiftAndMask(header.readByte(TYPE_8), LENGTH_2, LENGTH_3) + LENGTH_2)
         * getFourthChar(header);
   }

   public static char getFirstChar(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_10));
   }

   public static char getSecondChar(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + OFFSET_12));
   }

   public static char getThirdChar(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_14));
   }

   public static char getFourthChar(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_16));
   }

   /**
    * Offset 18 holds meaningful data only when bit 0x80 of byte 9 is set; otherwise this returns
    * 0.
    */
   public static char getOptionalChar(FontHeader header) {
      return hasFlag128(header) ? PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_18)) : '\0';
   }

   /**
    * Single-byte metrics are unsigned, so their range is 0..255.
    */
   public static int getAscent(FontHeader header) {
      return PixelBits.toUnsignedByte((int) (header.readByte(TYPE_20)));
   }

   public static int getDescent(FontHeader header) {
      return PixelBits.toUnsignedByte((int) (header.readByte(TYPE_21)));
   }

   public static int getLeading(FontHeader header) {
      return PixelBits.toUnsignedByte((int) (header.readByte(TYPE_22)));
   }

   public static int getMaxWidth(FontHeader header) {
      return PixelBits.toUnsignedByte((int) (header.readByte(TYPE_23)));
   }

   public static int getOffsetAt24(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(TYPE_24));
   }

   public static int getOffsetAt26(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_26));
   }

   public static int getOffsetAt28(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_28));
   }

   public static int getOffsetAt30(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(NONE_0 + TYPE_30));
   }

   /**
    * Sets bit 0x80 of byte 9 before writing the big-endian count at offset 32; getGlyphCount reads
    * the same offset back.
    */
   public static void setGlyphTable(FontHeader header, int glyphCount) {
      header.write(TYPE_9, PixelBits.setBits(header.readByte(TYPE_9), FLAG_128));
      header.write(TYPE_32, PixelBits.toBigEndianInt(glyphCount));
   }

   public static boolean matchesGlyphCount(FontHeader header, int glyphCount) {
      if (glyphCount == getGlyphCount(header)) {
         return true;
      }
      return false;
   }

   public static int getGlyphCount(FontHeader header) {
      return PixelBits.toBigEndianInt(header
         .readInt(NONE_0 + TYPE_32));
   }

   /**
    * Bytes per glyph: pixels per byte is 8 / bpp, so width 10 at 2 bpp and height 7 gives ceil(10
    * / 4) * 7 = 21. A bpp above 8 would divide by zero.
    */
   public static int computeGlyphWidth(FontHeader header, int index) {
      boolean flag16 = hasFlag16(header);
      int size = FontSizes.sizeOfSlotFour(index, flag16);
      return FontMath.divideRoundUp(FontSizes.sizeOfSlotThree(index, flag16),
         8 / getBitsPerPixel(header))
         * size;
   }

   /**
    * Address of the glyph entry of the character; a char the font lacks takes the entry of the
    * default char when the font has one, otherwise this returns -1.
    */
   public static int getGlyphEntry(FontHeader header, char character) {
      int index = getGlyphIndex(header, character);
      if (index < 0 && hasFlag128(header)) {
         index = getGlyphIndex(header, getOptionalChar(header));
      }
      return index < 0 ? -1
         : header.getAddress() + TYPE_36 + index * FontSizes.selectSize(hasFlag16(header));
   }

   // The chars of the first range, then those of the second; -1 for a char without glyph.
   private static int getGlyphIndex(FontHeader header, char character) {
      int index = -1;
      int firstCount = Math.max(getSecondChar(header) - getFirstChar(header) + 1, 0);
      if (character >= getFirstChar(header) && character <= getSecondChar(header)) {
         index = character - getFirstChar(header);
      } else if (character >= getThirdChar(header) && character <= getFourthChar(header)) {
         index = firstCount + character - getThirdChar(header);
      }
      return index < getGlyphCount(header) ? index : -1;
   }

   /**
    * Address of the bitmap of the glyph entry: the bitmaps follow the entries in their order.
    */
   public static int getGlyphBitmap(FontHeader header, int entry) {
      int size = FontSizes.selectSize(hasFlag16(header));
      int first = header.getAddress() + TYPE_36;
      int address = first + getGlyphCount(header) * size;
      for (int previous = first; previous < entry; previous += size) {
         address += computeGlyphWidth(header, previous);
      }
      return address;
   }

}
