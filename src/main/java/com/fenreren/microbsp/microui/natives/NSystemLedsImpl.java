package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Startup;

import ej.fp.Device;
import ej.microui.led.LLUILedImpl;

/**
 * MicroBSP-MicroUI implementation of NSystemLeds.
 */
public class NSystemLedsImpl {

	/**
	 * -1 marks the count as not yet computed; getNbLeds fills it on first call and caches it for
	 * later calls.
	 */
	static int nbLeds = -1;
	
	public static void setTraceGroupID(int trace_group) {
		// ignored
	}

	// Returns the number of Leds in the system.
	public static int getNbLeds() {
		// The first call initializes the subsystem and counts the LED widgets once; later calls
		// return the cached count and never recount.
		if (nbLeds == -1) {
			// ensure the MicroBSP-MicroUI subsystem is initialized
			Startup.initialize(true);
			
			// count the available LEDs
			Device device = Device.getDevice();
			nbLeds = device.getWidgets(LLUILedImpl.class).size();
		}
		return nbLeds;
	}
	
	// Sets the led current intensity.
	public static void setLedIntensityNative(int ledId, int intensity) {
		// An id with no matching widget gives a null from getLed, so the NullPointerException
		// turns a set on an unknown LED into a no-op.
		try {
			LLUILedImpl ledWidget = getLed(ledId);
			ledWidget.setIntensity(intensity);
		} catch (NullPointerException e) {
			// Ignore the error
		}
	}

	// Returns the LED current intensity.
	public static int getLedIntensityNative(int ledId) {
		try {
			LLUILedImpl ledWidget = getLed(ledId);
			return ledWidget.getIntensity();
		} catch (NullPointerException e) {
			// Unknown LED ids read as intensity 0 rather than failing.
			return 0; // LED not found
		}
	}

	/**
	 * Widgets are looked up by the decimal text of the id, so id 3 matches the widget named "3".
	 */
	private static LLUILedImpl getLed(int ledId) {
		return (LLUILedImpl) Device.getDevice().getWidget(LLUILedImpl.class, Integer.toString(ledId));
	}
}
