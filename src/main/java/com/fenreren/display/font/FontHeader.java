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
 * <li>after the entries: the glyph bitmaps in entry order, each of {@link #getGlyphBitmapSize}
 * bytes: rows from the top, each row starting on a byte, pixels packed from the low bits of each
 * byte; a pixel is the glyph's coverage (0 transparent, all ones opaque).</li>
 * </ul>
 * Other bits and fields are not read by the engine.
 */
public class FontHeader extends NativeStruct {

   private static final int FIELD_MASK = 3;
   private static final int FIELD_SHIFT = 2;

   private static final int FLAG_DEFAULT_CHAR = 0x80;
   private static final int FLAG_64 = 0x40;
   private static final int FLAG_32 = 0x20;
   private static final int FLAG_WIDE_ENTRIES = 0x10;

   private static final int FIELD_12 = 12;
   private static final int FIELD_2 = 2;

   public static final int OFFSET_SIGNATURE = 0;
   public static final int OFFSET_VERSION = 7;
   public static final int OFFSET_BITS_PER_PIXEL = 8;
   public static final int OFFSET_FLAGS = 9;
   public static final int OFFSET_FIRST_RANGE_START = 10;
   public static final int OFFSET_FIRST_RANGE_END = 12;
   public static final int OFFSET_SECOND_RANGE_START = 14;
   public static final int OFFSET_SECOND_RANGE_END = 16;
   public static final int OFFSET_DEFAULT_CHAR = 18;
   public static final int OFFSET_ASCENT = 20;
   public static final int OFFSET_DESCENT = 21;
   public static final int OFFSET_LEADING = 22;
   public static final int OFFSET_MAX_WIDTH = 23;
   public static final int OFFSET_FIRST_IDENTIFIER = 24;
   public static final int OFFSET_SECOND_IDENTIFIER = 28;
   public static final int OFFSET_GLYPH_COUNT = 32;
   public static final int OFFSET_GLYPH_ENTRIES = 36;

   public FontHeader(char address) {
      super(address);
   }

   public FontHeader(int address) {
      super(address);
   }
   public FontHeader(NativeBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public FontHeader(NativeBuffer buffer, int offset) {
      super(buffer, offset);
   }

   // Header starts with "MEJ_FNT" followed by format version 6 or 7.
   public static boolean hasFontSignature(FontHeader header) {
      if (header.readByte(OFFSET_SIGNATURE) == 'M' && header.readByte(OFFSET_SIGNATURE + 1) == 'E'
         && header.readByte(OFFSET_SIGNATURE + 2) == 'J' && header.readByte(OFFSET_SIGNATURE + 3) == '_'
         && header.readByte(OFFSET_SIGNATURE + 4) == 'F' && header.readByte(OFFSET_SIGNATURE + 5) == 'N'
         && header.readByte(OFFSET_SIGNATURE + 6) == 'T'
         && (header.readByte(OFFSET_VERSION) == 7 || header.readByte(OFFSET_VERSION) == 6)) {
         return true;
      }
      return false;
   }

   public static boolean hasFlag32(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(OFFSET_FLAGS), FLAG_32);
   }

   /**
    * Bits 2 and 3 of byte 9 plus one, so the result is in 1..4.
    */
   public static int getBitDepth(FontHeader header) {
      return PixelBits.shiftAndMask(header.readByte(OFFSET_FLAGS), FIELD_SHIFT, FIELD_MASK) + 1;
   }

   public static boolean hasFlag64(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(OFFSET_FLAGS), FLAG_64);
   }

   public static boolean hasDefaultChar(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(OFFSET_FLAGS), FLAG_DEFAULT_CHAR);
   }

   public static boolean hasWideEntries(FontHeader header) {
      return PixelBits.hasAllBits(header.readByte(OFFSET_FLAGS), FLAG_WIDE_ENTRIES);
   }

   /**
    * Low two bits of byte 8 are a log2 exponent: a value of 2 gives 4 bits per pixel.
    */
   public static int getBitsPerPixel(FontHeader header) {
      return (1 << PixelBits.shiftAndMask(header.readByte(OFFSET_BITS_PER_PIXEL), 0, FIELD_MASK));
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
    * Bits 2 and 3 of byte 8 plus two, times the field at offset 16; e.g. 3 and 10 give (3 + 2) * 10
    * = 50.
    */
   public static int getRowStride(FontHeader header) {
      return (PixelBits.shiftAndMask(header.readByte(OFFSET_BITS_PER_PIXEL), FIELD_SHIFT, FIELD_MASK) + 2)
         * getSecondRangeEnd(header);
   }

   public static char getFirstRangeStart(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_FIRST_RANGE_START));
   }

   public static char getFirstRangeEnd(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_FIRST_RANGE_END));
   }

   public static char getSecondRangeStart(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_SECOND_RANGE_START));
   }

   public static char getSecondRangeEnd(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_SECOND_RANGE_END));
   }

   /**
    * Offset 18 holds meaningful data only when bit 0x80 of byte 9 is set; otherwise this returns
    * 0.
    */
   public static char getDefaultChar(FontHeader header) {
      return hasDefaultChar(header) ? PixelBits.toBigEndianChar(header.readShort(OFFSET_DEFAULT_CHAR)) : '\0';
   }

   /**
    * Single-byte metrics are unsigned, so their range is 0..255.
    */
   public static int getAscent(FontHeader header) {
      return PixelBits.toUnsignedByte(header.readByte(OFFSET_ASCENT));
   }

   public static int getDescent(FontHeader header) {
      return PixelBits.toUnsignedByte(header.readByte(OFFSET_DESCENT));
   }

   public static int getLeading(FontHeader header) {
      return PixelBits.toUnsignedByte(header.readByte(OFFSET_LEADING));
   }

   public static int getMaxWidth(FontHeader header) {
      return PixelBits.toUnsignedByte(header.readByte(OFFSET_MAX_WIDTH));
   }

   public static int getOffsetAt24(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_FIRST_IDENTIFIER));
   }

   public static int getOffsetAt26(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_FIRST_IDENTIFIER + 2));
   }

   public static int getOffsetAt28(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_SECOND_IDENTIFIER));
   }

   public static int getOffsetAt30(FontHeader header) {
      return PixelBits.toBigEndianChar(header.readShort(OFFSET_SECOND_IDENTIFIER + 2));
   }

   /**
    * Sets bit 0x80 of byte 9 before writing the big-endian count at offset 32; getGlyphCount reads
    * the same offset back.
    */
   public static void setGlyphTable(FontHeader header, int glyphCount) {
      header.write(OFFSET_FLAGS, PixelBits.setBits(header.readByte(OFFSET_FLAGS), FLAG_DEFAULT_CHAR));
      header.write(OFFSET_GLYPH_COUNT, PixelBits.toBigEndianInt(glyphCount));
   }

   public static boolean matchesGlyphCount(FontHeader header, int glyphCount) {
      if (glyphCount == getGlyphCount(header)) {
         return true;
      }
      return false;
   }

   public static int getGlyphCount(FontHeader header) {
      return PixelBits.toBigEndianInt(header
         .readInt(OFFSET_GLYPH_COUNT));
   }

   /**
    * Bytes per glyph: pixels per byte is 8 / bpp, so width 10 at 2 bpp and height 7 gives ceil(10
    * / 4) * 7 = 21. A bpp above 8 would divide by zero.
    */
   public static int getGlyphBitmapSize(FontHeader header, int entry) {
      boolean wide = hasWideEntries(header);
      int size = FontSizes.getBitmapHeight(entry, wide);
      return FontMath.divideRoundUp(FontSizes.getBitmapWidth(entry, wide),
         8 / getBitsPerPixel(header))
         * size;
   }

   /**
    * Address of the glyph entry of the character; a char the font lacks takes the entry of the
    * default char when the font has one, otherwise this returns -1.
    */
   public static int getGlyphEntry(FontHeader header, char character) {
      int index = getGlyphIndex(header, character);
      if (index < 0 && hasDefaultChar(header)) {
         index = getGlyphIndex(header, getDefaultChar(header));
      }
      return index < 0 ? -1
         : header.getAddress() + OFFSET_GLYPH_ENTRIES + index * FontSizes.getEntrySize(hasWideEntries(header));
   }

   // The chars of the first range, then those of the second; -1 for a char without glyph.
   private static int getGlyphIndex(FontHeader header, char character) {
      int index = -1;
      int firstCount = Math.max(getFirstRangeEnd(header) - getFirstRangeStart(header) + 1, 0);
      if (character >= getFirstRangeStart(header) && character <= getFirstRangeEnd(header)) {
         index = character - getFirstRangeStart(header);
      } else if (character >= getSecondRangeStart(header) && character <= getSecondRangeEnd(header)) {
         index = firstCount + character - getSecondRangeStart(header);
      }
      return index < getGlyphCount(header) ? index : -1;
   }

   /**
    * Address of the bitmap of the glyph entry: the bitmaps follow the entries in their order.
    */
   public static int getGlyphBitmap(FontHeader header, int entry) {
      int size = FontSizes.getEntrySize(hasWideEntries(header));
      int first = header.getAddress() + OFFSET_GLYPH_ENTRIES;
      int address = first + getGlyphCount(header) * size;
      for (int previous = first; previous < entry; previous += size) {
         address += getGlyphBitmapSize(header, previous);
      }
      return address;
   }

}
