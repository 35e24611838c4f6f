/*
 * Formats an int as the name stored for it, else through the format description, which is "%d"
 * unless replaced and must be parsed before use.
 */
package com.fenreren.microbsp.microui.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SystemViewEnum extends IntegerConversion {

	private final Map values;
	private Description format;

	SystemViewEnum(final String pattern) {
		super(pattern);
		this.values = new HashMap();
		this.format = new Description("%d");
	}

	@Override
	String format(int val) {
		// The default is decoded on every call, even when a name exists.
		return (String) this.values.getOrDefault(Integer.valueOf(val), this.format.decode(val));
	}

	void addValue(final Integer key, final String value) {
		this.values.put(key, value);
	}

	void setFormat(final Description format) {
		this.format = format;
	}

	void parseFormat(final List formats) {
		this.format.parse(formats);
	}
}
