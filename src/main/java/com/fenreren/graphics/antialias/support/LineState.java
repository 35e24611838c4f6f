package com.fenreren.graphics.antialias.support;

import com.fenreren.graphics.MathUtils;

/**
 * The geometry of a sloped thick line: its segment, its width, its fade width and its caps
 * (0 none, 1 round, other values squared), as the thick line scan of the anti-aliased shapes
 * reads it column by column.
 */
public class LineState {

	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private float halfWidth;
	private float outerRadius;
	private int startCap;
	private int endCap;

	/**
	 * Width is halved, and the outer radius adds the full fade width to that half; e.g. width 5
	 * and fade 2 give 2.5 and 4.5.
	 */
	public void configure(int x1, int y1, int x2, int y2, int antialiasWidth, int width, int startCap, int endCap) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.halfWidth = width / 2.f;
		this.outerRadius = antialiasWidth + this.halfWidth;
		this.startCap = startCap;
		this.endCap = endCap;
	}

	/**
	 * Fills the bounds with the box of the segment.
	 */
	public void extractBounds(BoundsState bounds) {
		bounds.set(MathUtils.min(this.x1, this.x2), MathUtils.min(this.y1, this.y2), MathUtils.max(this.x1, this.x2), MathUtils.max(this.y1, this.y2));
	}

	/**
	 * The height of a column of the line, fades included: the width across the line divided by
	 * the cosine of the line's angle.
	 */
	public float getThickness() {
		float length = MathUtils.distance(this.x1, this.y1, this.x2, this.y2);
		int dx = MathUtils.abs(this.x2 - this.x1);
		// A vertical segment has no slope, so its column height is the full outer diameter;
		// otherwise e.g. outer radius 3, length 5 and dx 4 give 7.5.
		return dx == 0 ? 2 * this.outerRadius : 2 * this.outerRadius * length / dx;
	}

	/**
	 * The y of the line through the segment at the given column.
	 */
	public float getLineY(int x) {
		int dx = this.x2 - this.x1;
		// With dx 0 every column gets y1, so nothing divides by zero.
		return dx == 0 ? this.y1 : this.y1 + (float) (x - this.x1) * (this.y2 - this.y1) / dx;
	}

	/**
	 * The squared distance from the pixel to the line: across the segment between its ends, and
	 * beyond an end from its cap: to the end point (round cap), to the end's cross segment plus
	 * the half width (squared cap), or outside (no cap: the given outside value).
	 */
	public float getDistance(int x, int y, float outside) {
		float dx = this.x2 - this.x1;
		float dy = this.y2 - this.y1;
		float lengthSq = dx * dx + dy * dy;
		// A zero-length segment gets t 0 and is measured entirely from its start cap; t below 0 or
		// above 1 means the pixel projects past an end.
		float t = lengthSq == 0 ? 0 : ((x - this.x1) * dx + (y - this.y1) * dy) / lengthSq;
		if (t < 0 || lengthSq == 0) {
			return capDistance(x, y, this.x1, this.y1, this.startCap, dx, dy, lengthSq, outside);
		}
		if (t > 1) {
			return capDistance(x, y, this.x2, this.y2, this.endCap, dx, dy, lengthSq, outside);
		}
		float cross = (x - this.x1) * dy - (y - this.y1) * dx;
		return cross * cross / lengthSq;
	}

	private float capDistance(int x, int y, int endX, int endY, int cap, float dx, float dy, float lengthSq, float outside) {
		if (cap == 0) {
			return outside;
		}
		if (cap == 1 || lengthSq == 0) {
			return MathUtils.squaredDistance(x, y, endX, endY);
		}
		// the cross segment: half width on each side of the end, perpendicular to the line
		float length = MathUtils.sqrt(lengthSq);
		float nx = -dy / length * this.halfWidth;
		float ny = dx / length * this.halfWidth;
		float distance = MathUtils.sqrt(MathUtils.squaredSegmentDistance(x, y, endX - nx, endY - ny, endX + nx, endY + ny)) + this.halfWidth;
		return distance * distance;
	}
}
