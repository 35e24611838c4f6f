/*
 * Splits a text at each '%' into literal pieces and typed conversions, then rebuilds it by
 * formatting integer arguments into those slots. parse must run once before decode or
 * getValueIndex, since the constructor leaves both lists empty. It keeps literals one longer than
 * conversions, so decode alternates literal and conversion and ends on a literal.
 */
package com.fenreren.microbsp.microui.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Description {

	private static final String PLACEHOLDER = "%";
	private final List literals;
	private final List conversions;
	private final String text;
	
	Description(String text) {
		
		this.text = text;
		this.literals = new ArrayList();
		this.conversions = new ArrayList();
	}
	
	/**
	 * Formats are tried in list order and the first pattern that prefixes a piece wins. Example:
	 * "x=%d y=%u" gives literals "x=", " y=", "" and conversions d at 2 with index 0 and u at 7
	 * with index 1.
	 */
	void parse(final List formats) {
		
		final String[] parts = this.text.split(PLACEHOLDER);
		
		this.addLiteral(parts[0]);
		
		// globalIndex is the offset of the '%' that begins the next piece; each step adds one for
		// the '%' plus the piece length.
		int globalIndex = parts[0].length();
		
		for (int i = 1; i < parts.length; i++) {
			
			// The value index counts every placeholder, matched or not, so an unmatched piece
			// still uses up an argument slot.
			this.matchConversion(parts[i], formats, globalIndex, i - 1);
			
			globalIndex += PLACEHOLDER.length() + parts[i].length();
		}
		
		// split drops trailing empty pieces, so a text ending in '%' would otherwise lose it.
		if (this.text.endsWith(PLACEHOLDER)) {
			
			this.appendLiteral(PLACEHOLDER);
		}
		
		assert this.literals.size() == this.conversions.size() + 1;
	}
	
	public String decode(final int... args) {
		
		final StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < this.literals.size(); i++) {
			
			sb.append((String) this.literals.get(i));
			
			// Each conversion formats the arg at its valueIndex; extra args are ignored and a
			// conversion without a matching arg prints nothing.
			if (i < this.conversions.size()) {
				
				final TextConversion conversion = (TextConversion) this.conversions.get(i);
				
				if (conversion.valueIndex < args.length) {
					sb.append(conversion.conversion.format(args[conversion.valueIndex]));
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * Returns the valueIndex of the first conversion starting at or after the first occurrence of
	 * key. Returns -1 if key is absent or if valueIndex + offset is not below the number of
	 * conversions.
	 */
	public int getValueIndex(final String key, final int offset) {
		
		final int pos = this.text.indexOf(key);
		int ret = -1;
		
		if (-1 != pos) {
			
			for (Iterator i = this.conversions.iterator(); i.hasNext();) {
				
				final TextConversion conversion = (TextConversion) i.next();
				
				if (conversion.start >= pos) {
					
					ret = conversion.valueIndex;
				
					if (ret + offset < this.conversions.size()) {
						
						break;
					}
					
					ret = -1;
					
					break;
				}
			}
		}
		
		return ret;
	}

	public String toString() {
		
		return this.text;
	}

	private void matchConversion(String placeholderValue, List formats, int globalIndex, int valueIndex) {
		
		for (Iterator it = formats.iterator(); it.hasNext();) {
			
			final IntegerConversion ic = (IntegerConversion) it.next();
			
			if (placeholderValue.startsWith(ic.pattern)) {
				
				this.conversions.add(new TextConversion(ic, globalIndex, valueIndex));
				this.addLiteral(placeholderValue.substring(ic.pattern.length()));
				
				return;
			}
		}
		
		this.appendLiteral(placeholderValue);
	}

	private void addLiteral(String value) {
		
		this.literals.add(value);
	}

	private void appendLiteral(String value) {
		
		this.literals.add((String) this.literals.remove(this.literals.size() - 1) + value);
	}

	private class TextConversion {

		final IntegerConversion conversion;
		final int start;
		final int valueIndex;

		TextConversion(final IntegerConversion conversion, final int start, final int valueIndex) {
			this.conversion = conversion;
			this.start = start;
			this.valueIndex = valueIndex;
		}
	}
}
