package com.fenreren.display.image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps coordinates and accepts decoded pixels.
 */
public interface PixelSink extends FormatProvider {

   int mapX(int x);

   int mapY(int y);

   /**
    * By default this never reports completion.
    */
   default boolean isFinished(AtomicInteger first, AtomicInteger second) {
      return false;
   }

   void putPixel(int x, int y, int value);

}
