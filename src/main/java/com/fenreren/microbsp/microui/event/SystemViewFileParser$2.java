package com.fenreren.microbsp.microui.event;

class SystemViewFileParser$2 extends IntegerConversion {
	
	SystemViewFileParser$2(final String pattern) {
		super(pattern);
	}

	@Override
	String format(int val) {
		// Read as unsigned: -1 prints "4294967295".
		return Long.toString((long) val & 0XFFFFFFFFl);
	}
}
