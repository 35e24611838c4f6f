/*
 * Display decoder slot that forwards every call to the primary half of the facade shared through
 * PngFacadeProvider. Decoding tries the facade's primary decoder, then its secondary decoder.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;
import runtime.memory.SymbolReader;
import runtime.memory.tools.NativeTools;

public class PngDecoder implements DisplayDecoder {

   public byte format;

   @Override
   public int decode(NativeBuffer buffer, int length, byte decodeFormat,
      NativeImage target) {
      return facade().decodePrimary(buffer, length, decodeFormat, target);
   }

   @Override
   public byte getFormatCode() {
      return facade().getPrimaryFormat();
   }

   @Override
   public boolean isAvailable() {
      // Also creates the facade's primary and secondary decoders, so this must run before decode
      // or getFormatCode, as ImageDecoderTable.initDecoders does.
      return facade().initPrimary();
   }

   @Override
   public int getBufferSize() {
      // Working buffer size is the value stored at the native symbol.
      return SymbolReader.readValue(NativeTools.lookupSymbol("DISPLAY_SIZE_PNG"));
   }

   private DecoderFacade facade() {
      return getFacade();
   }

   public static DecoderFacade getFacade() {
      return PngFacadeProvider.getFacade();
   }
}
