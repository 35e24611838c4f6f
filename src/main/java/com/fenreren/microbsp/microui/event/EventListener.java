package com.fenreren.microbsp.microui.event;

/**
 * Interface for all Event listeners. This interface contains a single function signature, and should be implemented
 * when you need an object to receive events.
 */
public interface EventListener {
	/**
	 * Callback for recorded events.
	 * 
	 * @param event
	 *            the recorded event
	 */
	public void recordEvent(Event event);
}
