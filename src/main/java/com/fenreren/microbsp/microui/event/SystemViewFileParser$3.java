package com.fenreren.microbsp.microui.event;

class SystemViewFileParser$3 extends IntegerConversion {
	
	SystemViewFileParser$3(final String pattern) {
		super(pattern);
	}

	@Override
	String format(int val) {
		// Signed decimal: -1 prints "-1".
		return Integer.toString(val);
	}
}
