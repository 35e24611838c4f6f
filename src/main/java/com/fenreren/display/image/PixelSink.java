package com.fenreren.display.image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Converts the colors of a format to and from ARGB and accepts decoded pixels.
 */
public interface PixelSink extends FormatProvider {

   int toArgb(int color);

   int fromArgb(int argb);

   /**
    * By default no blending of indexed colors is prepared.
    */
   default boolean prepareBlendingOfIndexedColors(AtomicInteger fgColor, AtomicInteger bgColor) {
      return false;
   }

   void putPixel(int x, int y, int value);

}
