package com.fenreren.microbsp.microui.event;

import ej.microui.display.Rectangle;

/**
 * Represents an Event.
 *
 */
public class Event {
	public final int id;
	public final String group;
	public final String name;
	public final String desc;
	public final EventType type;
	public final int[] values;
	public final Rectangle region;

	Event(int id, String group, String name, String desc, EventType type, Rectangle region, int... values) {
		this.id = id;
		this.group = group;
		// Name and description are trimmed here, so a null name or desc throws
		// NullPointerException at construction.
		this.name = name.trim();
		this.desc = desc.trim();
		this.type = type;
		this.region = region;
		// A null varargs array becomes an empty array, so values is never null and toString can
		// iterate it without a check.
		this.values = (values == null) ? new int[0] : values;
	}

	/**
	 * Serializes the {@link Event}.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(this.name);
		b.append(": ");
		b.append(this.desc);
		b.append(" {");
		// Each value is followed by a comma, so values 3 and 7 give "{3,7, }" and no values give
		// "{ }".
		for (int i : values) {
			b.append(i);
			b.append(",");
		}
		b.append(" }");
		return b.toString();
	}

	/**
	 * Possible event types.
	 */
	public enum EventType {
		/**
		 * Standalone event. This event neither starts nor ends a timestamp.
		 */
		STANDALONE,

		/**
		 * Start of a timestamp, to be ended by an event of type {@link EventType#END}.
		 */
		START,

		/**
		 * Type of the last event of a timestamp.
		 * 
		 * @see EventType#START
		 */
		END;

	}
}
