package com.fenreren.graphics.pixelformat;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Converts display native format to ARGB8888 format.
 * <p>
 */
public class DisplayNative implements ColorConverter {

	/**
	 * New DisplayNative class.
	 */
	public DisplayNative() {
		// nothing to do
	}

	@Override
	public int toArgb(int color) {
		// The result depends on the current display system's native format.
		return NSystemDisplay.getDisplaySystem().availableColorToARGBColor(color);
	}

	@Override
	public int fromArgb(int argb) {
		return NSystemDisplay.getDisplaySystem().argbColorToAvailableColor(argb);
	}

}
