/*
 * Marker interface with no members, the element type of the decoder list built by DecoderRegistry.
 */
package com.fenreren.display.image;

public interface Decoder {
}
