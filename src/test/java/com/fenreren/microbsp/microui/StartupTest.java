/*
 * Tests that Startup.initialize(true) returns the shared Device while both front-panel version
 * properties are usable. Clearing the user version makes it throw a RuntimeException. An internal
 * version of 99.0.0 also makes it throw, with an IllegalStateException as the cause.
 * initialize(false) still returns the Device without checking. Each changed property is put back
 * in a finally block so later tests see the values they started with.
 */
package com.fenreren.microbsp.microui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ej.fp.Device;

class StartupTest {

	private static final String USER = "frontpanel.widget-microui.user.version";
	private static final String INTERN = "frontpanel.widget-microui.intern.version";

	@Test
	void initializeChecksTheFrontPanelVersion() {
		assertSame(Device.getDevice(), Startup.initialize(true));

		String user = System.clearProperty(USER);
		try {
			RuntimeException missing = assertThrows(RuntimeException.class, () -> Startup.initialize(true));
			assertTrue(missing.getMessage().contains("has not fetched the library"));
			// without the check the cached device is still given
			assertSame(Device.getDevice(), Startup.initialize(false));
		} finally {
			System.setProperty(USER, user);
		}

		// setProperty, like clearProperty above, returns the previous value, and the finally block
		// restores it.
		String intern = System.setProperty(INTERN, "99.0.0");
		try {
			RuntimeException incompatible = assertThrows(RuntimeException.class, () -> Startup.initialize(true));
			assertTrue(incompatible.getMessage().contains("is not compatible"));
			assertTrue(incompatible.getCause() instanceof IllegalStateException);
		} finally {
			System.setProperty(INTERN, intern);
		}
	}
}
