package com.fenreren.microbsp.microui.event;

class SystemViewFileParser$5 extends IntegerConversion {
	
	SystemViewFileParser$5(final String pattern) {
		super(pattern);
	}

	@Override
	String format(int val) {
		// Hex with a "0x" prefix: 255 prints "0xff".
		return "0x" + Integer.toHexString(val);
	}
}
