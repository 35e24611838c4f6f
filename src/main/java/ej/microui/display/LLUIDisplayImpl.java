package ej.microui.display;

import ej.fp.FrontPanel;
import ej.fp.Image;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The LLUIDisplayImpl abstracts out the physical display connected to the
 * target device.
 *
 */
public interface LLUIDisplayImpl {

	/**
	 * Shared limits for backlight and contrast values: 0 means minimum and 100 means maximum. The
	 * defaults below do not check them.
	 */
	public final static int BACKLIGHT_MIN = 0;
	public final static int BACKLIGHT_MAX = 100;
	public final static int CONTRAST_MIN = 0;
	public final static int CONTRAST_MAX = 100;

	/**
	 * Initializes the display driver.
	 *
	 * @return The configured displayed image.
	 */
	Image initialize();

	/**
	 * Sends UI changes to display driver.
	 */
	void flush();

	/**
	 * Notifies the implementation of a new drawing region.
	 *
	 * @param x
	 *            x coordinate of the new drawing region
	 * @param y
	 *            y coordinate of the new drawing region
	 * @param width
	 *            width of the new drawing region
	 * @param height
	 *            height of the new drawing region
	 * @param needsPrevBuffContent
	 *            boolean telling if the previous buffer content is needed
	 *            in the new region.
	 */
	void newDrawingRegion(int x, int y, int width, int height, boolean needsPrevBuffContent);

	/**
	 * Waits for the end of previous flush action.
	 */
	default void waitFlush() {

	}

	/**
	 * Gets the image currently used in the back buffer.
	 *
	 * @return the current drawing buffer if it is not overridden
	 */
	default Image getCurrentBackBuffer() {
		// Falls back to the drawing buffer. An implementation must override this method or
		// getCurrentDrawingBuffer; if it overrides neither, the call ends in the exception below.
		return getCurrentDrawingBuffer();
	}

	/**
	 * Gets the image currently used in the drawing buffer.
	 *
	 * @return the drawing buffer; throws if it is not overridden
	 */
	default Image getCurrentDrawingBuffer() {
		// Thrown only when neither buffer accessor is overridden.
		throw new RuntimeException("LLUIDisplayImpl.getCurrentBackBuffer() must be implemented");
	}

	/**
	 * @return The image actually displayed on the screen.
	 */
	Image getDisplayedImage();

	/**
	 * Sets the display's contrast. Leave blank if contrast adjustment is not
	 * supported
	 *
	 * @param contrast
	 *            contrast value between 0 and 100
	 */
	default void setContrast(int contrast) {
	}

	/**
	 * Returns the display's current contrast value. Leave blank if contrast
	 * adjustment is not supported
	 * 
	 * @return a value between 0 and 100
	 */
	default int getContrast() {
		// Default when contrast is not supported; setContrast ignores its value, so this stays 0.
		return 0;
	}

	/**
	 * Returns if this LLUIDisplayImpl provide a back light
	 * 
	 * @return if this {@link LLUIDisplayImpl} provides a back light
	 */
	default boolean hasBacklight() {
		// Defaults to no backlight; setBacklight then ignores its value and getBacklight stays 0.
		return false;
	}

	/**
	 * Sets the display's backlight. Leave blank if back light does not exist or
	 * is not controllable
	 *
	 * @param backlight
	 *            value between 0 and 100 (usually, 0 means backlight at
	 *            minimum, 100 means backlight at maximum).
	 */
	default void setBacklight(int backlight) {
	}

	/**
	 * Returns the display's current backlight value. Leave blank if back light
	 * does not exist or is not controllable
	 *
	 * @return a value between 0 and 100
	 */
	default int getBacklight() {
		return 0;
	}

	/**
	 * Call to discover if this implementation supports color or not. By
	 * default, a pixel depth greater than 4 means color.
	 *
	 * @return true to support color, & false if monochrome
	 */
	default boolean isColor() {
		// A pixel depth of 4 bits or less counts as monochrome or grayscale, for example 4 bits
		// with 16 gray levels. A depth of 8 or 16 counts as color.
		if (LLUIDisplay.Instance.getDisplayPixelDepth() > 4)
			return true;
		return false;
	}

	/**
	 * Call to discover the number of colors or gray levels of the display. By
	 * default, it is computed from {@link LLUIDisplay#getDisplayPixelDepth()}.
	 *
	 * @return The number of colors or gray levels supported by the screen.
	 */
	default int getNumberOfColors() {
		// Computes 2 raised to the pixel depth: depth 1 gives 2, depth 4 gives 16, depth 16 gives
		// 65536.
		return 1 << LLUIDisplay.Instance.getDisplayPixelDepth();
	}

	/**
	 * Call to discover if this implementation double buffers.
	 *
	 * @return true to double buffer.
	 */
	default boolean isDoubleBuffered() {
		// Defaults to true; single-buffered implementations must override it.
		return true;
	}

	/**
	 * Converts from ARGB color format to display's color. By default, it
	 * returns the same color.
	 *
	 * @param color
	 *            The color we want to convert
	 * @return The display's color
	 */
	default int convertARGBColorToDisplayColor(int color) {
		// Identity by default, correct only when the display stores ARGB values directly. Any
		// other format must override this together with convertDisplayColorToARGBColor so a round
		// trip returns the input.
		return color;
	}

	/**
	 * Converts from display color format to ARGB color. By default, it returns
	 * the same color.
	 *
	 * @param color
	 *            The color we want to convert
	 * @return The ARGB color
	 */
	default int convertDisplayColorToARGBColor(int color) {
		// Must stay the inverse of convertARGBColorToDisplayColor.
		return color;
	}

	/**
	 * Convert the given foreground color and not fully transparent background
	 * color in indexed colors to take into account when fading two colors
	 * together. In that case, the returned value is
	 * <code>true</code> and <code>fgcolorResult</code> and
	 * <code>bgcolorResult</code> fields are to be set with the result colors.
	 *
	 * @param fgcolorResult
	 *            {@link AtomicInteger} reference to store the foreground color
	 *            result for faded color.
	 * @param bgcolorResult
	 *            {@link AtomicInteger} reference to store the background color
	 *            result for faded color.
	 * @return <code>true</code> if in indexed colors and ARGB colors should be
	 *         converted
	 */
	default boolean prepareBlendingOfIndexedColors(AtomicInteger fgcolorResult, AtomicInteger bgcolorResult) {
		// Defaults to false, so the result holders are left untouched and blending uses the colors
		// unchanged.
		return false;
	}

	/**
	 * Creates an {@link Image} from the given encoded bytes using the front
	 * panel.
	 * 
	 * @param buffer
	 *            Buffer containing the data to decode
	 * @return an {@link Image} having the decoded buffer content
	 */
	default Image decode(byte[] buffer) {
		// Wraps the whole array in a new stream on each call; the front panel does the decoding,
		// so the formats it accepts are the ones it supports.
		return FrontPanel.getFrontPanel().newImage(new ByteArrayInputStream(buffer));
	}

}
