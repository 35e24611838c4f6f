package com.fenreren.microbsp.microui.event;

public class SystemViewEvent {

	public final int id;
	public final String group;
	public final String name;
	public final SystemViewEvent$EventType type;
	public final Description description;

	SystemViewEvent(int id, String group, String name, Description description, SystemViewEvent$EventType type) {
		this.id = id;
		this.group = group;
		this.name = name.trim();
		this.type = type;
		this.description = description;
	}

	/**
	 * With isEnd, only END events match. Otherwise any type matches, so START, added before END,
	 * is found first.
	 */
	boolean matches(int otherId, boolean isEnd) {
		return (otherId == this.id) && (!isEnd ? true : SystemViewEvent$EventType.END == this.type);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(this.id).append("] ").append(this.name).append(": ").append(this.description);
		return sb.toString();
	}
}
