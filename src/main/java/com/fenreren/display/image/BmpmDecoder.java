/*
 * Display decoder slot that forwards every call to the secondary half of the decoder facade shared
 * through FacadeProvider, so availability, decoding and the default format all come from the
 * facade's fallback BMP decoder.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;
import runtime.memory.SymbolReader;
import runtime.memory.tools.NativeTools;

public class BmpmDecoder implements DisplayDecoder {

   public byte format;

   @Override
   public int decode(NativeBuffer buffer, int length, byte decodeFormat,
      NativeImage target) {
      return facade().decodeSecondary(buffer, length, decodeFormat, target);
   }

   @Override
   public byte getFormatCode() {
      return facade().getSecondaryFormat();
   }

   @Override
   public boolean isAvailable() {
      // Also creates the facade's fallback decoder, so this must run before decode or
      // getFormatCode; ImageDecoderTable.initDecoders calls it first.
      return facade().initSecondary();
   }

   @Override
   public int getBufferSize() {
      // Working buffer size is the value stored at the native symbol, not computed here.
      return SymbolReader.readValue(NativeTools.lookupSymbol("DISPLAY_SIZE_BMPM"));
   }

   private DecoderFacade facade() {
      return getFacade();
   }

   public static DecoderFacade getFacade() {
      return FacadeProvider.getFacade();
   }
}
