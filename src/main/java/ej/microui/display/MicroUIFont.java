package ej.microui.display;

/**
 * A MicroUI font of the application, as the back end sees it.
 */
public interface MicroUIFont {

	/**
	 * Either the internal format or a custom id from 0xF0 to 0xF7.
	 */
	MicroUIFontFormat getFormat();

	/**
	 * Gets the font's data: the application's font object without its header.
	 */
	byte[] getFontData();
}
