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
	 * Longer patterns sort first, so the longest prefix wins. This never returns 0.
	 */
	@Override
    public int compareTo(final IntegerConversion obj) {
		return obj.pattern.length() > this.pattern.length() ? 1 : -1;
	}
}
