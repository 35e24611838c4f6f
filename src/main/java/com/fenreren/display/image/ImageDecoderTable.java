/*
 * Holds the list of display decoders and routes each decode request through it. initDecoders
 * builds the list once and clears the slots of unavailable decoders. Checking availability also
 * initializes the shared facade, so initDecoders must run before getTotalBufferSize or
 * decodeImage, both of which read the list without a null check.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeSymbol;
import runtime.memory.tools.NativeTools;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.SpriteHeader;

public class ImageDecoderTable {

   public static final NativeSymbol decodersTable = NativeTools
      .lookupSymbol("IMAGE_DECODERS_TABLE");

   /**
    * Null until initDecoders runs; afterwards a null slot marks an unavailable decoder.
    */
   public static Object[] decoders;

   // Unavailable decoders are cleared from the table.
   public static void initDecoders() {
      // Runs only once; later calls keep the existing list and its cleared slots.
      if (decoders == null) {
         decoders = fetchDecoders();
         for (int i = decoders.length; --i >= 0;) {
            // Calling isAvailable also creates the facade's decoders for that slot.
            if (!((DisplayDecoder) decoders[i]).isAvailable()) {
               decoders[i] = null;
            }
         }
      }
   }

   public static int getTotalBufferSize() {
      int size = 0;
      Object[] items = decoders;
      // Sums only the decoders that are still present, so a cleared BMPM slot adds nothing to the
      // total.
      for (int i = items.length; --i >= 0;) {
         DisplayDecoder decoder = (DisplayDecoder) items[i];
         if (decoder != null) {
            size += decoder.getBufferSize();
         }
      }
      return size;
   }

   // Returns -1 when no decoder accepts the data.
   public static int decodeImage(AbstractGraphicsEngine platform, NativeBuffer buffer,
      int length, byte decodeFormat, SpriteHeader sprite) {
      Object[] items = decoders;
      // Scans from the end of the list, so the decoder added last to the list gets the first try.
      for (int i = items.length; --i >= 0;) {
         DisplayDecoder decoder = (DisplayDecoder) items[i];
         if (decoder != null) {
            int result = decoder.decode(buffer, length, decodeFormat, sprite);
            // -1 means this decoder declined, so the next one is tried. Any other negative value
            // is an error and is returned as is. A result of zero or more first finalizes the
            // offscreen and is then returned.
            if (result == -1) {
               continue;
            }
            if (result < 0) {
               return result;
            }
            platform.platformFinalizeOffscreen();
            return result;
         }
      }
      return -1;
   }

   /**
    * Each call builds a new list from the registry.
    */
   private static Object[] fetchDecoders() {
      return getDecoderList();
   }

   public static Decoder[] getDecoderList() {
      return DecoderRegistry.createDecoderList();
   }
}
