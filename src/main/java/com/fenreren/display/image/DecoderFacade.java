/*
 * Two decoder slots, primary and secondary, each with an init, a decode and a format method. In
 * DefaultDecoderFacade a slot's init must run before its decode or format call.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeComponent;
import runtime.memory.NativeImage;

public interface DecoderFacade extends NativeComponent {

   boolean initPrimary();

   int decodePrimary(NativeBuffer buffer, int length, byte decodeFormat, NativeImage target);

   byte getPrimaryFormat();

   boolean initSecondary();

   int decodeSecondary(NativeBuffer buffer, int length, byte decodeFormat, NativeImage target);

   byte getSecondaryFormat();
}
