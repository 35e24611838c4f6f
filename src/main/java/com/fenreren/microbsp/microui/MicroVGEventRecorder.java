/*
 * Recorder for events described under the "MicroVG" System View group.
 */
package com.fenreren.microbsp.microui;

public class MicroVGEventRecorder extends FrontPanelEventRecorder {

	private static final String GROUP_NAME = "MicroVG";

	public MicroVGEventRecorder() {
		super(GROUP_NAME);
	}
	
}
