/*
 * Base for pixel decoders that keep an image registry, decode raw bytes and draw each decoded
 * pixel onto the registry's canvas.
 */
package com.fenreren.display.image;

import com.fenreren.display.image.registry.ImageRegistry;
import com.fenreren.display.image.codec.MemoryImage;

public abstract class PixelDecoderBase implements FormatProvider {

   public final ImageRegistry registry;

   public PixelDecoderBase(ImageRegistry registry) {
      this.registry = registry;
   }

   protected abstract void decodeBytes(byte[] bytes, boolean flag);

   protected MemoryImage createMemoryImage(byte[] bytes,
      boolean flag) {
      return new MemoryImage(bytes, flag);
   }

   public void drawPixel(int x, int y, int value) {
      // The canvas is fetched from the registry on every call, so a canvas change takes effect at
      // the next pixel.
      registry.getCanvas().drawPixel(x, y, value);
   }
}
