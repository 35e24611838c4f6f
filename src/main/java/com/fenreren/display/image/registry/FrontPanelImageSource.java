package com.fenreren.display.image.registry;

import ej.fp.Image;

/**
 * Gives the front panel image that the pixels of a registry entry are read from.
 */
public interface FrontPanelImageSource {

	/**
	 * Gets the image to read; null when this source has none.
	 */
	Image getFPImage();
}
