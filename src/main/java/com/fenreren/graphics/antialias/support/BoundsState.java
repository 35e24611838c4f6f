package com.fenreren.graphics.antialias.support;

/**
 * The bounding box of a thick line's segment: its smallest and largest x and y, inclusive.
 */
public class BoundsState {

	private int minX;
	private int minY;
	private int maxX;
	private int maxY;

	/**
	 * Stores the four values as given; callers pass them already ordered, since nothing here swaps
	 * or checks them.
	 */
	public void set(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public int getMinX() {
		return this.minX;
	}

	public int getMinY() {
		return this.minY;
	}

	public int getMaxX() {
		return this.maxX;
	}

	public int getMaxY() {
		return this.maxY;
	}
}
