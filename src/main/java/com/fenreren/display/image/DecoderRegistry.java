/*
 * Builds the ordered decoder list from configuration properties and holds the lazily created
 * facade that the PNG and BMPM decoders share.
 */
package com.fenreren.display.image;

import com.fenreren.display.image.decoders.platform.PlatformImageDecoder;
import com.fenreren.microbsp.microui.Properties;

import java.util.ArrayList;

public class DecoderRegistry {

   static DecoderFacade defaultFacade;

   /**
    * Order is PNG, then BMPM, each only when its property is true (false when unset), with the
    * platform decoder always last; ImageDecoderTable scans from the end, so the platform decoder
    * is tried first.
    */
   public static Decoder[] createDecoderList() {
      ArrayList list = new ArrayList();
      if (Properties.get("com.fenreren.microbsp.microui.image.decoder.png", false)) {
         list.add(new PngDecoder());
      }
      if (Properties.get("com.fenreren.microbsp.microui.image.decoder.bmpm", false)) {
         list.add(new BmpmDecoder());
      }
      list.add(new PlatformImageDecoder());
      return (Decoder[]) list.toArray(new Decoder[0]);
   }

   public static DecoderFacade getDefaultFacade() {
      // Created on first use and reused, so both providers return one facade object.
      if (defaultFacade == null) {
         defaultFacade = new DefaultDecoderFacade();
      }
      return defaultFacade;
   }
}
