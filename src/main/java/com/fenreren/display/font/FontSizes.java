package com.fenreren.display.font;

import runtime.memory.NativeMemory;
import runtime.memory.tools.NativeTools;

import com.fenreren.graphics.PixelBits;

/**
 * Reads per-entry size fields from native memory at an entry address; each slot is a fixed offset
 * from that address.
 */
public class FontSizes {

   public static final int DEFAULT_STEP = 2;

   private static final int ZERO_SLOT = 0;
   private static final int SLOT_ONE = 1;
   private static final int SLOT_TWO = 2;
   private static final int SLOT_THREE = 3;
   private static final int SLOT_FOUR = 4;
   private static final int SLOT_FIVE = 5;
   private static final int ZERO_VALUE = 0;
   private static final int SLOT_TWO_EVEN = 2;
   private static final int SLOT_FOUR_EVEN = 4;
   private static final int SLOT_SIX = 6;
   private static final int SLOT_EIGHT = 8;
   private static final int SLOT_TEN = 10;

   /**
    * Entry stride: 10 bytes for wide entries, 5 for narrow ones, matching the five fields read
    * below.
    */
   public static int selectSize(boolean flag) {
      return flag ? SLOT_TEN : SLOT_FIVE;
   }

   /**
    * Field 0 lies at offset 0 in both layouts.
    */
   public static int sizeOf(int index, boolean flag) {
      return computeSize(index, flag, ZERO_VALUE, ZERO_SLOT);
   }

   public static int sizeOfSlotOne(int index, boolean flag) {
      return computeSize(index, flag, SLOT_TWO_EVEN, SLOT_ONE);
   }

   public static int sizeOfSlotTwo(int index, boolean flag) {
      return computeSize(index, flag, SLOT_FOUR_EVEN, SLOT_TWO);
   }

   public static int sizeOfSlotThree(int index, boolean flag) {
      return computeSize(index, flag, SLOT_SIX, SLOT_THREE);
   }

   public static int sizeOfSlotFour(int index, boolean flag) {
      return computeSize(index, flag, SLOT_EIGHT, SLOT_FOUR);
   }

   // Wide entries store 16-bit fields, narrow entries 8-bit fields.
   private static int computeSize(int index, boolean flag, int evenSlot,
      int slot) {
      return flag ? lookupHeight(index, evenSlot) : lookupWidth(index, slot);
   }

   /**
    * Widens the byte as unsigned, so 0xFF reads as 255, not -1.
    */
   private static int lookupWidth(int index, int slot) {
      return NativeTools.toUnsigned(
         NativeMemory.getInstance().readByte(index + slot));
   }

   /**
    * The 16-bit field is read in big-endian order whatever the platform byte order.
    */
   private static int lookupHeight(int index, int evenSlot) {
      return PixelBits.toBigEndianChar(
         NativeMemory.getInstance().readShort(index + evenSlot));
   }
}
