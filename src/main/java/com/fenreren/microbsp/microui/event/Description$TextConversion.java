package com.fenreren.microbsp.microui.event;

class Description$TextConversion {

	final  IntegerConversion conversion;
	/**
	 * Index of the "%" in the owning text; valueIndex is the ordinal of that "%".
	 */
	final int start;
	final int valueIndex;
	final Description owner;
	
	Description$TextConversion(final Description owner, final IntegerConversion conversion, final int start, final int valueIndex) {
		this.owner=owner;
		this.conversion = conversion;
		this.start = start;
		this.valueIndex = valueIndex;
	}
}
