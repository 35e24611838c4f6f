/*
 * Each call builds a new BmpmDecoder.
 */
package com.fenreren.display.image;

public class BmpmDecoderFactory {

   public byte format;

   public Decoder createDecoder() {
      return new BmpmDecoder();
   }
}
