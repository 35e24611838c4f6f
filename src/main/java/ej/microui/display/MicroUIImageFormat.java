package ej.microui.display;

/**
 * The formats of MicroUI images.
 */
public enum MicroUIImageFormat {

	/**
	 * The format of the display.
	 */
	MICROUI_IMAGE_FORMAT_DISPLAY;
}
