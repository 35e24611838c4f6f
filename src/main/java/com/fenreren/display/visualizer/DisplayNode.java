package com.fenreren.display.visualizer;

import com.fenreren.microbsp.microui.event.SystemViewEvent;

import ej.microui.display.Rectangle;

/**
 * A node that spans a flush cycle. Its children correspond to drawings and
 * clears that occurred during the flush cycle.
 */
class DisplayNode extends TraceNode {
	private int destination;

	DisplayNode(int destination, Rectangle region) {
		// The root is the only node with a null parent, which is allowed because it always has a
		// region.
		super("Display", describeRegion(region), null, region);
		this.destination = destination;
	}

	private static String describeRegion(Rectangle region) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(region.getX1());
		sb.append(",");
		sb.append(region.getY1());
		sb.append(") ");
		sb.append(region.getWidth());
		sb.append("x");
		sb.append(region.getHeight());
		return sb.toString();
	}

	/**
	 * null tells the caller that no open span matched, and the caller then ignores the END event.
	 */
	@Override
	TraceNode findEndNode(SystemViewEvent endEvent) {
		// The root node is never ended by an END event
		return null;
	}

	boolean matchesDestination(int destination) {
		return this.destination == destination;
	}

	/**
	 * Updated by flush-done events, so later events are matched against the new destination.
	 */
	public void setDestination(int destination) {
		this.destination = destination;
	}
}
