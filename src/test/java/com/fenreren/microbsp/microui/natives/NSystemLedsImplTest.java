/*
 * Puts two Led widgets named 0 and 1 and one non-LED object on the shared Device. It then checks
 * that NSystemLedsImpl counts only the LEDs and reaches each by its name used as an index. An
 * unknown index such as 9 reads as 0.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ej.fp.Device;
import ej.fp.widget.Led;

class NSystemLedsImplTest {

	@Test
	void ledsAreReachedByTheirId() {
		Led first = new Led();
		Led second = new Led();
		Device.getDevice().addWidget("0", first);
		Device.getDevice().addWidget("1", second);
		Device.getDevice().addWidget("other", "not a LED");

		assertEquals(2, NSystemLedsImpl.getNbLeds());
		NSystemLedsImpl.setLedIntensityNative(1, 80);
		assertEquals(80, second.getIntensity());
		assertEquals(0, first.getIntensity());
		assertEquals(80, NSystemLedsImpl.getLedIntensityNative(1));

		NSystemLedsImpl.setLedIntensityNative(9, 50);
		assertEquals(0, NSystemLedsImpl.getLedIntensityNative(9));
	}
}
