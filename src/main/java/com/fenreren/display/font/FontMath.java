package com.fenreren.display.font;

public class FontMath {

	/**
	 * value / divisor rounded up, for a non-negative value and a positive divisor.
	 */
	public static int divideRoundUp(int value, int divisor) {
		// value + divisor - 1 must fit in an int. For example, 10 and 4 give 3.
		return (value + divisor - 1) / divisor;
	}
}
