/*
 * Stand-in for the simulator host: an LED widget of the device, which only keeps its intensity.
 */
package ej.fp.widget;

import ej.microui.led.LLUILedImpl;

public class Led implements LLUILedImpl {

	private int intensity;

	@Override
	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	@Override
	public int getIntensity() {
		return this.intensity;
	}
}
