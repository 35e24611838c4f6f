package ej.microui.display;

import com.fenreren.microbsp.microui.natives.DisplaySystemWrapper;

import java.nio.ByteOrder;

/**
 * Access to the display system: the application's objects mapped for the drawers, the display's
 * format and colors, the display events, and the drawers and image providers by format.
 */
public interface LLUIDisplay {

	/**
	 * The display system.
	 */
	LLUIDisplay Instance = new DisplaySystemWrapper();

	/**
	 * Gets the drawer that draws in the display's format.
	 */
	UIDrawing getUIDrawerSoftware();

	/**
	 * Use newMicroUIGraphicsContext when the context has to stay valid after the next mapping.
	 */
	MicroUIGraphicsContext mapMicroUIGraphicsContext(byte[] data);

	/**
	 * Use newMicroUIImage when the image has to stay valid after the next mapping.
	 */
	MicroUIImage mapMicroUIImage(byte[] data);

	/**
	 * Gets a graphics context over the given data that stays valid after the next mapping.
	 */
	MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] data);

	/**
	 * Gets an image over the given data that stays valid after the next mapping.
	 */
	MicroUIImage newMicroUIImage(byte[] data);

	/**
	 * Gives the font view of the application's font object.
	 */
	MicroUIFont mapMicroUIFont(byte[] data);

	MicroUIRenderableString mapMicroUIRenderableString(byte[] data);

	/**
	 * Gets a copy of the given characters of the application's string.
	 */
	char[] mapString(char[] str, int index, int length);

	/**
	 * Gets the image to read the given image's pixels from.
	 */
	MicroUIImage getSource(MicroUIImage img);

	/**
	 * Gets the byte order of the application's data.
	 */
	ByteOrder getEndianness();

	/**
	 * Asks the application for a flush of the display.
	 */
	void requestFlush();

	/**
	 * Asks the application for a new rendering of the display.
	 */
	void requestRender();

	/**
	 * Turns an ARGB color into the display's own color value.
	 */
	int convertARGBColorToColorToDraw(int argbColor);

	/**
	 * Converts the pixels of a region of an image to what the image's format can hold.
	 */
	void convertRegion(MicroUIImage image, int x, int y, int width, int height);

	/**
	 * Blends the first color on the second one with the given opacity (0 to 255).
	 */
	int blend(int color1, int color2, int alpha255);

	int getDisplayPixelDepth();

	MicroUIImageFormat getDisplayFormat();

	/**
	 * True when the format is the one the display draws in.
	 */
	boolean isDisplayFormat(MicroUIImageFormat format);

	/**
	 * Custom formats are the ids 0xF0 to 0xF7.
	 */
	boolean isCustomFormat(MicroUIImageFormat format);

	boolean isCustomFormat(MicroUIFontFormat format);

	/**
	 * Drawers are keyed by format, since unregisterUIDrawer takes only the format.
	 */
	void registerUIDrawer(UIDrawing uiDrawer);

	void unregisterUIDrawer(MicroUIImageFormat format);

	/**
	 * Gets the drawer that draws in the given graphics context.
	 */
	UIDrawing getUIDrawer(MicroUIGraphicsContext g);

	/**
	 * Finds the drawer registered for this format.
	 */
	UIDrawing getUIDrawer(MicroUIImageFormat format);

	void registerUIImageDrawer(UIImageDrawing uiImageDrawer);

	void unregisterUIImageDrawer(MicroUIImageFormat format);

	/**
	 * Gets the drawer that draws the given image.
	 */
	UIImageDrawing getUIImageDrawer(MicroUIImage image);

	UIImageDrawing getUIImageDrawer(MicroUIImageFormat format);

	/**
	 * Providers are keyed by format, as unregisterBufferedImageProvider shows.
	 */
	void registerBufferedImageProvider(BufferedImageProvider bufferedImageProvider);

	void unregisterBufferedImageProvider(MicroUIImageFormat format);

	BufferedImageProvider getBufferedImageProvider(MicroUIImageFormat format);

	void registerUIFontDrawer(UIFontDrawing uiFontDrawer);

	void unregisterUIFontDrawer(MicroUIFontFormat format);

	/**
	 * Gets the drawer that draws with the given font.
	 */
	UIFontDrawing getUIFontDrawer(MicroUIFont font);

	UIFontDrawing getUIFontDrawer(MicroUIFontFormat fontFormat);
}
