package com.fenreren.display.font;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeStruct;

/**
 * Fixed-offset view of font attributes in native memory.
 */
public class FontAttributes extends NativeStruct {

   public static final int ATTR_NONE = 0;
   public static final int ATTR_OFFSET_4 = 4;
   public static final int ATTR_OFFSET_6 = 6;
   public static final int ATTR_OFFSET_7 = 7;
   public static final int ATTR_OFFSET_8 = 8;
   public static final int ATTR_OFFSET_10 = 10;
   public static final int ATTR_OFFSET_12 = 12;

   public FontAttributes(char ch) {
      super(ch);
   }

   public FontAttributes(int value) {
      super(value);
   }
   public FontAttributes(NativeBuffer buffer, char ch) {
      super(buffer, ch);
   }

   public FontAttributes(NativeBuffer buffer, int value) {
      super(buffer, value);
   }

   /**
    * Writes the attributes of the font from offset 4, in the byte order of the memory: at 4 the
    * 16-bit flags (the bits per pixel in the low byte, 0x100 for wide glyph entries, 0x200 when the
    * font has a default char), at 6 the ascent, at 7 the descent, at 8 the leading and at 10 the max
    * width (16-bit), at 12 the glyph count (32-bit).
    */
   public static void setAttributes(FontAttributes attributes, FontHeader header) {
      int flags = FontHeader.getBitsPerPixel(header) | (FontHeader.hasFlag16(header) ? 0x100 : 0)
         | (FontHeader.hasFlag128(header) ? 0x200 : 0);
      attributes.writeChar(ATTR_OFFSET_4, (char) flags);
      attributes.writeByte(ATTR_OFFSET_6, (byte) FontHeader.getAscent(header));
      attributes.writeByte(ATTR_OFFSET_7, (byte) FontHeader.getDescent(header));
      attributes.writeChar(ATTR_OFFSET_8, (char) FontHeader.getLeading(header));
      attributes.writeChar(ATTR_OFFSET_10, (char) FontHeader.getMaxWidth(header));
      attributes.writeInt(ATTR_OFFSET_12, FontHeader.getGlyphCount(header));
   }

   /**
    * True only when bit 0x200 of the 16-bit field at offset 4 is set.
    */
   public static boolean hasExtendedFlag(FontAttributes attributes) {
      if ((attributes.readShort(ATTR_OFFSET_4) & 0x200) == 0x200) {
         return true;
      }
      return false;
   }

}
