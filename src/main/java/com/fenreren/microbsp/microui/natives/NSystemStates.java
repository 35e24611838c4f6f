package com.fenreren.microbsp.microui.natives;

import ej.microui.event.EventState;

/**
 * MicroBSP-MicroUI implementation of NSystemStates.
 */
public class NSystemStates {

	/**
	 * Gets the initial value of given state/event valence.
	 */
	public static int getInitialStateValue(int valence, int stateId) {
		// Delegates directly; this class adds no state.
		return EventState.getInitialStateValue(valence, stateId);
	}
}
