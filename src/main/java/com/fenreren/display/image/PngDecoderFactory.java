/*
 * Each call builds a new PngDecoder.
 */
package com.fenreren.display.image;

public class PngDecoderFactory {

   public byte format;

   public Decoder createDecoder() {
      return new PngDecoder();
   }
}
