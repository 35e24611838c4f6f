package com.fenreren.microbsp.microui.event;

class SystemViewFileParser$4 extends IntegerConversion {
	
	SystemViewFileParser$4(final String pattern) {
		super(pattern);
	}

	@Override
	String format(int val) {
		// Hex without a prefix, in two's complement: -1 prints "ffffffff".
		return Integer.toHexString(val);
	}
}
