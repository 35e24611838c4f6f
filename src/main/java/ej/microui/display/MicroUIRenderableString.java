package ej.microui.display;

/**
 * A MicroUI renderable string of the application, as the back end sees it.
 */
public interface MicroUIRenderableString {

	/**
	 * Gets the data that the font drawer keeps with the string between its calls.
	 */
	byte[] getSNIContext();
}
