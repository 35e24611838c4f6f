package com.fenreren.display.font;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeStruct;

/**
 * Fixed-offset view of font attributes in native memory.
 */
public class FontAttributes extends NativeStruct {

   public static final int ATTR_NONE = 0;
   public static final int OFFSET_FLAGS = 4;
   public static final int OFFSET_ASCENT = 6;
   public static final int OFFSET_DESCENT = 7;
   public static final int OFFSET_LEADING = 8;
   public static final int OFFSET_MAX_WIDTH = 10;
   public static final int OFFSET_GLYPH_COUNT = 12;

   public FontAttributes(char address) {
      super(address);
   }

   public FontAttributes(int address) {
      super(address);
   }
   public FontAttributes(NativeBuffer buffer, char offset) {
      super(buffer, offset);
   }

   public FontAttributes(NativeBuffer buffer, int offset) {
      super(buffer, offset);
   }

   /**
    * Writes the attributes of the font from offset 4, in the byte order of the memory: at 4 the
    * 16-bit flags (the bits per pixel in the low byte, 0x100 for wide glyph entries, 0x200 when the
    * font has a default char), at 6 the ascent, at 7 the descent, at 8 the leading and at 10 the max
    * width (16-bit), at 12 the glyph count (32-bit).
    */
   public static void setAttributes(FontAttributes attributes, FontHeader header) {
      int flags = FontHeader.getBitsPerPixel(header) | (FontHeader.hasWideEntries(header) ? 0x100 : 0)
         | (FontHeader.hasDefaultChar(header) ? 0x200 : 0);
      attributes.writeChar(OFFSET_FLAGS, (char) flags);
      attributes.writeByte(OFFSET_ASCENT, (byte) FontHeader.getAscent(header));
      attributes.writeByte(OFFSET_DESCENT, (byte) FontHeader.getDescent(header));
      attributes.writeChar(OFFSET_LEADING, (char) FontHeader.getLeading(header));
      attributes.writeChar(OFFSET_MAX_WIDTH, (char) FontHeader.getMaxWidth(header));
      attributes.writeInt(OFFSET_GLYPH_COUNT, FontHeader.getGlyphCount(header));
   }

   /**
    * True only when bit 0x200 of the 16-bit field at offset 4 is set.
    */
   public static boolean hasDefaultChar(FontAttributes attributes) {
      if ((attributes.readShort(OFFSET_FLAGS) & 0x200) == 0x200) {
         return true;
      }
      return false;
   }

}
