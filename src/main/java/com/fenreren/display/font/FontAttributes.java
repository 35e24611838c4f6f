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
    * True only when bit 0x200 of the 16-bit field at offset 4 is set.
    */
   public static boolean hasExtendedFlag(FontAttributes attributes) {
      if ((attributes.readShort(ATTR_OFFSET_4) & 0x200) == 0x200) {
         return true;
      }
      return false;
   }

}
