/*
 * One parsed trace event: an id, a name and a description whose decoding turns argument values
 * into text.
 */
package com.fenreren.microbsp.microui.event;

public class SystemViewEvent {

	public final int id;
	public final String group;
	public final String name;
	public final EventType type;
	public final Description description;

	SystemViewEvent(int id, String group, String name, Description description, EventType type) {
		this.id = id;
		this.group = group;
		this.name = name.trim();
		this.type = type;
		this.description = description;
	}

	boolean matches(int otherId, boolean isEnd) {
		// Without isEnd any type with this id matches; with it only END does, so the flag tells
		// the two halves of a START/END pair apart.
		return (otherId == this.id) && (!isEnd || EventType.END == this.type);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(this.id).append("] ").append(this.name).append(": ").append(this.description);
		return sb.toString();
	}

	public enum EventType {
		STANDALONE, START, END;

		private EventType() {
		}
	}
}
