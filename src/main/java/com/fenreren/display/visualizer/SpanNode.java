package com.fenreren.display.visualizer;

import com.fenreren.microbsp.microui.event.SystemViewEvent;

import ej.microui.display.Rectangle;

/**
 * A node that spans a function call. Its children correspond to drawing and
 * clearing operation occurred during the function call.
 */
class SpanNode extends TraceNode {
	private final SystemViewEvent startEvent;

	SpanNode(String name, String description, SystemViewEvent startEvent,
			Rectangle nodeRegion, TraceNode parent) {
		super(name, description, parent, nodeRegion);
		assert (SystemViewEvent.EventType.START == startEvent.type);
		this.startEvent = startEvent;
	}

	@Override
	TraceNode findEndNode(SystemViewEvent endEvent) {
		assert (SystemViewEvent.EventType.END == endEvent.type);
		// On a match the span is closed and its parent is returned, so recording goes on one level
		// up.
		return (endEvent.id == startEvent.id) ? getParent()
				: super.findEndNode(endEvent);
	}
}
