/*
 * Gives BmpmDecoder the single default facade held by DecoderRegistry.
 */
package com.fenreren.display.image;

public class FacadeProvider {

   public static DecoderFacade getFacade() {
      return DecoderRegistry.getDefaultFacade();
   }
}
