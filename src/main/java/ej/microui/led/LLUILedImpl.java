package ej.microui.led;

/**
 * The LLUILedImpl abstracts out a LED of the device: a widget that shows the intensity the
 * application sets.
 */
public interface LLUILedImpl {

	/**
	 * Sets the LED intensity.
	 *
	 * @param intensity
	 *            the new intensity.
	 */
	void setIntensity(int intensity);

	/**
	 * Gets the LED intensity.
	 *
	 * @return the current intensity.
	 */
	int getIntensity();
}
