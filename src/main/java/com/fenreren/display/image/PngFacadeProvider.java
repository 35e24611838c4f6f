/*
 * Returns the same registry facade as FacadeProvider, so the PNG and BMPM decoders share one
 * DefaultDecoderFacade.
 */
package com.fenreren.display.image;

public class PngFacadeProvider {

   public static DecoderFacade getFacade() {
      return DecoderRegistry.getDefaultFacade();
   }
}
