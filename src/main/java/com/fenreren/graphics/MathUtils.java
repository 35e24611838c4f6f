package com.fenreren.graphics;

/**
 * Float and int arithmetic of the anti-aliased shapes.
 */
public class MathUtils {

	/**
	 * Float copy of 2π, so normalizeAngle works in float and its result stays below this value.
	 */
	private static final float TWO_PI = (float) (2 * Math.PI);

	public static int abs(int value) {
		// Integer.MIN_VALUE has no positive int, so its negation overflows and the result stays
		// negative.
		return value < 0 ? -value : value;
	}

	public static float abs(float value) {
		return value < 0 ? -value : value;
	}

	public static int min(int a, int b) {
		return a > b ? b : a;
	}

	public static float min(float a, float b) {
		// Returns a whenever either argument is NaN, since the comparison is then false.
		return a > b ? b : a;
	}

	public static int max(int a, int b) {
		return a < b ? b : a;
	}

	public static float max(float a, float b) {
		return a < b ? b : a;
	}

	public static int square(int value) {
		return value * value;
	}

	public static float square(float value) {
		return value * value;
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static int round(float value) {
		// Halves round up: 2.5 gives 3 and -2.5 gives -2.
		return Math.round(value);
	}

	public static float ceil(float value) {
		return (float) Math.ceil(value);
	}

	public static int ceilInt(float value) {
		return (int) Math.ceil(value);
	}

	public static int floorInt(float value) {
		// Rounds down rather than toward zero like a cast: -0.5 gives -1, where (int) would give
		// 0.
		return (int) Math.floor(value);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static double cos(double radians) {
		return Math.cos(radians);
	}

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static double sin(double radians) {
		return Math.sin(radians);
	}

	public static float toRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	/**
	 * The same angle in 0 (included) to 2 pi (excluded).
	 */
	public static float normalizeAngle(float radians) {
		// The remainder keeps the sign of radians, so -1 % 2π is -1, and adding 2π gives about
		// 5.28.
		float angle = radians % TWO_PI;
		return angle < 0 ? angle + TWO_PI : angle;
	}

	public static float squaredDistance(float x1, float y1, float x2, float y2) {
		return square(x2 - x1) + square(y2 - y1);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return sqrt(squaredDistance(x1, y1, x2, y2));
	}

	/**
	 * Squared distance from point (px, py) to the segment from (ax, ay) to (bx, by).
	 */
	public static float squaredSegmentDistance(float px, float py, float ax, float ay, float bx, float by) {
		float dx = bx - ax;
		float dy = by - ay;
		float length = square(dx) + square(dy);
		// A zero-length segment gives t = 0, so the distance to the point a is returned.
		float t = length == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / length;
		// Clamping t to 0..1 measures from the nearer end point when the projection falls outside
		// the segment.
		t = max(0.0f, min(1.0f, t));
		return squaredDistance(px, py, ax + t * dx, ay + t * dy);
	}

	/**
	 * Cross product of (b - a) and (p - a): positive when p lies on one side of the line from a to
	 * b, negative on the other side, 0 on the line.
	 */
	public static float orientation(float ax, float ay, float bx, float by, float px, float py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}
}
