/*
 * Decoder that reports whether it can run, the size of its working buffer and its default format
 * code, and decodes a native buffer into an image. It returns -1 for data it does not accept.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;

public interface DisplayDecoder extends Decoder {

   boolean isAvailable();

   int getBufferSize();

   int decode(NativeBuffer buffer, int length, byte decodeFormat, NativeImage target);

   byte getFormatCode();
}
