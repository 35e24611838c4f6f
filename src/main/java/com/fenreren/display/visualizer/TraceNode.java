package com.fenreren.display.visualizer;

import com.fenreren.microbsp.microui.event.SystemViewEvent;

import ej.microui.display.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in the visualizer tree. A node records the area drawn (or cleared) by
 * one drawing operation, or the cumulated area drawn by its children.
 */
class TraceNode {
	/** Node name, used to identify one operation */
	private final String name;
	/** Node description, including the arguments of the drawing operation */
	private final String description;
	/** Parent node in the tree */
	private final TraceNode parent;
	/** Nearest node, this one or an ancestor, which records a region */
	private final TraceNode regionNode;
	/** Child nodes */
	private final List children;
	/** The area drawn or cleared during the flush cycle */
	private long drawnArea;
	/** The region which limits all drawing operations */
	private final Rectangle region;

	TraceNode(String name, String description, TraceNode parent,
			long drawnArea) {
		this(name, description, parent, drawnArea,
				Rectangle.NULL_RECTANGLE);
	}

	TraceNode(String name, String description, TraceNode parent,
			Rectangle region) {
		this(name, description, parent, 0, region);
	}

	private TraceNode(String name, String description, TraceNode parent,
			long drawnArea, Rectangle region) {
		this.name = name;
		this.description = description;
		this.parent = parent;
		this.children = new ArrayList();
		this.drawnArea = drawnArea;
		this.region = region;
		// A node created without a region inherits its parent's regionNode, so only a node with a
		// region may have a null parent.
		this.regionNode = (Rectangle.NULL_RECTANGLE == region) ? parent.regionNode
				: this;
	}

	/**
	 * Return the operation name of this node.
	 * @return the operation name
	 */
	String getName() {
		return name;
	}

	/**
	 * Return the operation arguments of this node.
	 * @return the operation arguments
	 */
	String getDescription() {
		return description;
	}

	/**
	 * Return the parent node.
	 * @return the parent node
	 */
	TraceNode getParent() {
		return parent;
	}

	/**
	 * Return the nearest node, this one or an ancestor, that has a region.
	 * @return the nearest node that has a region
	 */
	TraceNode getRegionNode() {
		return regionNode;
	}

	/**
	 * Return all child nodes.
	 * @return child nodes
	 */
	List getChildren() {
		return children;
	}

	/**
	 * Return the area drawn for this node or its children.
	 * @return the area drawn for this node or its children
	 */
	long getDrawnArea() {
		return drawnArea;
	}

	/**
	 * Record an additional area drawn.
	 * @param drawnArea additional area drawn
	 */
	void addDrawnArea(long drawnArea) {
		// The added area is added again at every ancestor up to the root, so each node's total
		// includes all of its descendants.
		this.drawnArea += drawnArea;
		if (null != parent) {
			parent.addDrawnArea(drawnArea);
		}
	}

	/**
	 * Add a child node and record its area drawn.
	 * @param child the added child node
	 */
	void addChild(TraceNode child) {
		children.add(child);
		addDrawnArea(child.getDrawnArea());
	}

	/**
	 * Insert a child node at the penultimate index and record its area drawn.
	 * @param child the added child node
	 */
	void insertChild(TraceNode child) {
		int numberOfChildren = children.size();
		// The child goes before the current last child. An empty list simply receives it at index
		// 0.
		int index = (numberOfChildren > 0) ? (numberOfChildren - 1) : 0;
		children.add(index, child);
		addDrawnArea(child.getDrawnArea());
	}

	/**
	 * Return the area of the region which limits all drawing operations.
	 * @return area of the region which limits all drawing operations
	 */
	int getRegionSize() {
		return region.getSize();
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Find the node that contains the given region.
	 * @param nodeRegion the region to be contained in the node
	 * @return the node that contains the given region
	 */
	TraceNode findEnclosingNode(Rectangle nodeRegion) {
		// The search climbs through parents, so the root's region must contain every region looked
		// up, or parent becomes null.
		return regionNode.region.contains(nodeRegion) ? this
				: parent.findEnclosingNode(nodeRegion);
	}

	/**
	 * Find the node that is terminated by the given end event.
	 * @param endEvent the end event that should end the node
	 * @return the node that is terminated by the given end event
	 */
	TraceNode findEndNode(SystemViewEvent endEvent) {
		assert (SystemViewEvent.EventType.END == endEvent.type);
		// Ordinary nodes never match an END event. The search passes upward until a SpanNode
		// matches or the DisplayNode stops it with null.
		return parent.findEndNode(endEvent);
	}
}
