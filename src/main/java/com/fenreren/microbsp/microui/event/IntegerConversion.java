/*
 * Base for a formatter chosen by its pattern, the text that must follow '%'; subclasses turn one
 * int into text.
 */
package com.fenreren.microbsp.microui.event;

abstract class IntegerConversion implements Comparable<IntegerConversion> {

	public final String pattern;

	IntegerConversion(final String pattern) {
		this.pattern = pattern;
	}

	abstract String format(int val);

	public String toString() {
		return this.pattern;
	}

	/**
	 * Longer patterns sort first, so the longest prefix wins.
	 */
	@Override
    public int compareTo(final IntegerConversion other) {
		// Equal lengths compare as 0, and Collections.sort is stable, so such patterns keep their
		// insertion order.
		return Integer.compare(other.pattern.length(), this.pattern.length());
	}
}
