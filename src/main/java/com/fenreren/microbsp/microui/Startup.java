package com.fenreren.microbsp.microui;

import ej.fp.Device;
import ej.fp.FrontPanel;

public class Startup {

	private static Device device;

	/**
	 * Initializes the Device. The given boolean is used to check if the
	 * Front Panel is compatible with the <b>MicroEJ UI Pack</b> used to
	 * generate the <b>MicroEJ Platform</b>.
	 * 
	 * @param isCompatibilityCheckNeeded true to check version compatibility
	 * @return the initialized device.
	 */
	@SuppressWarnings("deprecation")
	public static Device initialize(boolean isCompatibilityCheckNeeded) {

		// The version check runs on every call that asks for it, even once the device is cached.
		if (isCompatibilityCheckNeeded) {
			checkFrontPanelVersion();
		}
		
		// The device is fetched once and the cached instance is reused.
		if (device == null) {
			device = Device.getDevice();
		}

		return device;

	}

	@SuppressWarnings("deprecation")
	private static void checkFrontPanelVersion() {
		final String frontPanelVersion = System.getProperty("frontpanel.widget-microui.user.version");
		final String frontPanelIntern = System.getProperty("frontpanel.widget-microui.intern.version");

		// A missing user version means the front panel library is not on the classpath. The
		// internal version may still be null when passed to checkVersion.
		if (frontPanelVersion == null) {
			throw new RuntimeException(
					"Front Panel runtime error: the Front Panel project has not fetched the library \"com.microej.pack.ui#ui-pack(frontpanel)\" "
							+ "that is required to run the Front Panel engine.");
		}

		try {
			// Any exception from the check is wrapped, with its cause kept.
			FrontPanel.getFrontPanel().checkVersion(frontPanelIntern, frontPanelVersion);
		} catch (final Exception e) {
			throw new RuntimeException(
					"Front Panel runtime error: the Front Panel project has fetched the library \"com.microej.pack.ui#ui-pack(frontpanel)\" "
							+ "whose version is not compatible with the MicroEJ UI Pack used to build the MicroEJ Platform; "
							+ "ensure to use same UI Pack version between MicroEJ Platform and Front Panel projects.",
					e);
		}
	}

}
