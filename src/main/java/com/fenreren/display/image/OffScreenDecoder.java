package com.fenreren.display.image;

import runtime.memory.NativeBuffer;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.SpriteHeader;

/**
 * Base for decoders that check whether they accept a buffer and then decode it into an offscreen
 * sprite. The engine's offscreen is opened and closed through the helpers here.
 */
public abstract class OffScreenDecoder {

   public byte defaultFormat;

   protected AbstractGraphicsEngine getPlatform() {
      return AbstractGraphicsEngine.Instance;
   }

   // A format of -128 selects the decoder's default format.
   protected int openOffScreen(int width, int height, byte format,
      SpriteHeader sprite) {
      // -128 is Byte.MIN_VALUE, used as "no format requested"; e.g. a request of -128 opens the
      // offscreen in getDefaultFormat().
      byte resolved = format == -128 ? getDefaultFormat() : format;
      return getPlatform().openOffScreenAlgorithm(width, height, resolved, sprite, false);
   }

   /**
    * Closes through the engine instance current at the time of the call.
    */
   protected void closeOffScreen(SpriteHeader sprite) {
      getPlatform().closeOffScreen(sprite);
   }

   public abstract boolean canDecode(NativeBuffer buffer, int length);

   public abstract byte getDefaultFormat();

   public abstract int decode(NativeBuffer buffer, int length, byte decodeFormat,
      SpriteHeader sprite);
}
