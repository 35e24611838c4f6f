/*
 * Backs the two decoder slots with concrete decoders. The primary slot tries a PrimaryDecoder,
 * then a SecondaryDecoder. The secondary slot uses a BmpImageDecoder. Each init creates its slot's
 * decoders, so a decode or format call made before it meets null fields. Every decode returns -1
 * when its decoders reject the data, which tells ImageDecoderTable to try the next decoder.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;

import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.decoder.BmpImageDecoder;
import com.fenreren.display.image.decoders.PrimaryDecoder;
import com.fenreren.display.image.decoders.SecondaryDecoder;

public class DefaultDecoderFacade implements DecoderFacade {

   public byte format;

   /**
    * This instance is separate from the one DecoderRegistry creates; PngDecoder and BmpmDecoder
    * reach the registry's facade, not this one.
    */
   static DefaultDecoderFacade instance;

   PrimaryDecoder primaryDecoder;
   SecondaryDecoder secondaryDecoder;
   BmpImageDecoder fallbackDecoder;

   @Override
   public boolean initPrimary() {
      // Both decoders are created here because decodePrimary falls back to the second one.
      primaryDecoder = new PrimaryDecoder();
      secondaryDecoder = new SecondaryDecoder();
      return true;
   }

   @Override
   public int decodePrimary(NativeBuffer buffer, int length, byte decodeFormat,
      NativeImage target) {
      // The first decoder that accepts the buffer decodes it; the target must be a SpriteHeader or
      // the cast throws.
      if (primaryDecoder.canDecode(buffer, length)) {
         return primaryDecoder.decode(buffer, length, decodeFormat, (SpriteHeader) target);
      }
      if (secondaryDecoder.canDecode(buffer, length)) {
         return secondaryDecoder.decode(buffer, length, decodeFormat, (SpriteHeader) target);
      }
      // -1 is the "not mine" code that ImageDecoderTable skips.
      return -1;
   }

   @Override
   public byte getPrimaryFormat() {
      // Reports only the first decoder's default format, even when the second one did the
      // decoding.
      return primaryDecoder.getDefaultFormat();
   }

   @Override
   public boolean initSecondary() {
      fallbackDecoder = new BmpImageDecoder();
      return true;
   }

   @Override
   public int decodeSecondary(NativeBuffer buffer, int length,
      byte decodeFormat, NativeImage target) {
      // Rejected data gives -1 so the table goes on to the next decoder.
      if (!fallbackDecoder.canDecode(buffer, length)) {
         return -1;
      }
      return fallbackDecoder.decode(buffer, length, decodeFormat, (SpriteHeader) target);
   }

   @Override
   public byte getSecondaryFormat() {
      return fallbackDecoder.getDefaultFormat();
   }

   /**
    * Created on first call and then reused.
    */
   public static DefaultDecoderFacade getInstance() {
      if (instance == null) {
         instance = new DefaultDecoderFacade();
      }
      return instance;
   }
}
