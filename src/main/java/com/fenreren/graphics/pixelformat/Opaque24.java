package com.fenreren.graphics.pixelformat;

/**
 * unpacked RGB (Opaque ARGB): 0xFF<b>rrrrrrrr</b><b>gggggggg</b>
 * <b>bbbbbbbb</b>.<br>
 * Returns directly the component.
 */
public class Opaque24 implements ColorConverter {

	/**
	 * New Opaque24 class.
	 */
	public Opaque24() {
	}

	@Override
	public int toArgb(int rgb) {
		// Any alpha in the input is replaced with 255.
		return 0xFF000000 | rgb;
	}

	@Override
	public int fromArgb(int argb) {
		// The alpha byte is dropped.
		return argb & 0x00FFFFFF;
	}

}
