/*
 * Reads a text trace description into events: all lines are read first, NamedType lines define
 * enum conversions and the rest define events by id, name and description. Conversions are built
 * before any event description is parsed, so an enum may be used above its NamedType line.
 * IOExceptions and malformed lines are swallowed, leaving an empty or partial list.
 */
package com.fenreren.microbsp.microui.event;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SystemViewFileParser {

	private static final String WHITESPACE_PATTERN = "[\\s\t]+";
	private static final String NAMED_TYPE_KEYWORD = "NamedType";

	private SystemViewFileParser() {
	}

	/**
	 * Failure to open or to close the file yields an empty list; FileReader decodes with the
	 * platform default charset.
	 */
	public static List parseSystemViewEvents(String group, File file) {
		List events;

		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));

			try {
				events = parseSystemViewEvents(group, reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			events = new ArrayList();
		}

		return events;
	}

	public static List parseSystemViewEvents(String group, byte[] data) {
		List events;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));

			try {
				events = parseSystemViewEvents(group, reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			events = new ArrayList();
		}

		return events;
	}

	/**
	 * The reader is left open; the caller owns it.
	 */
	public static List parseSystemViewEvents(String group, BufferedReader reader) {
		ArrayList types = new ArrayList();
		ArrayList events = new ArrayList();

		try {
			String line;

			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				parseLine(line, events, types);
			}
		} catch (IOException e) {
			// Keep the lines read so far.
		}

		ArrayList conversions = new ArrayList();
		addBuiltinConversions(conversions);
		// Enum formats are parsed here, before the sort, so they try u, d, x, p and then enums in
		// creation order; event descriptions see the sorted, longest-first list.
		parseEnums(conversions, types);
		Collections.sort(conversions);
		return parseEvents(group, events, conversions);
	}

	/**
	 * Linear search returning the first match, so for a START/END pair a lookup without isEnd
	 * finds START, which is added first. On a miss a new event is built on each call whose decode
	 * shows the id and each argument in order, e.g. id 26 with 5 and 7 gives
	 * "0x1a(5[0x0],7[0x1])".
	 */
	public static SystemViewEvent getEvent(List events, final int id, boolean isEnd) {
		Iterator iterator = events.iterator();

		while (iterator.hasNext()) {
			SystemViewEvent event = (SystemViewEvent) iterator.next();
			if (event.matches(id, isEnd)) {
				return event;
			}
		}

		String name = "[TRACE] Event";
		if (isEnd) {
			name = name + " End";
		}

		return new SystemViewEvent(id, "-", name, new Description("") {

			public String decode(final int... args) {
				StringBuilder sb = new StringBuilder();
				sb.append("0x").append(Integer.toHexString(id)).append("(");

				for (int i = 0; i < args.length; ++i) {
					sb.append(args[i]).append("[0x").append(Integer.toHexString(i)).append("]");
					if (i < args.length - 1) {
						sb.append(",");
					}
				}

				sb.append(")");
				return sb.toString();
			}
		}, SystemViewEvent.EventType.STANDALONE);
	}

	private static void parseLine(String line, List events, List types) {
		String text = line.trim();
		if (!text.isEmpty() && !text.startsWith("#")) {
			// The line is already trimmed, so indentation before # or NamedType is allowed; the
			// keyword is matched as a prefix.
			if (text.startsWith(NAMED_TYPE_KEYWORD)) {
				types.add(text.substring(NAMED_TYPE_KEYWORD.length()).trim());
			} else {
				events.add(text);
			}
		}
	}

	private static void parseEnums(List conversions, List typeDescriptions) {
		ArrayList enums = new ArrayList();
		Iterator typeIterator = typeDescriptions.iterator();

		while (typeIterator.hasNext()) {
			String type = (String) typeIterator.next();

			try {
				parseEnumLine(enums, type);
			} catch (Exception e) {
				// Skip malformed type lines.
			}
		}

		// Enums join the list before any enum format is parsed, so one enum's format may refer to
		// another enum.
		conversions.addAll(enums);
		Iterator enumIterator = enums.iterator();

		while (enumIterator.hasNext()) {
			SystemViewEnum en = (SystemViewEnum) enumIterator.next();
			en.parseFormat(conversions);
		}

	}

	private static List addBuiltinConversions(List out) {
		out.add(new IntegerConversion("u") {

			@Override
			String format(int val) {
				// Widening through a long mask prints the value as unsigned, e.g. -1 gives
				// 4294967295.
				return Long.toString((long) val & 0xFFFFFFFFL);
			}
		});
		out.add(new IntegerConversion("d") {

			@Override
			String format(int val) {
				return Integer.toString(val);
			}
		});
		out.add(new IntegerConversion("x") {

			@Override
			String format(int val) {
				return Integer.toHexString(val);
			}
		});
		out.add(new IntegerConversion("p") {

			@Override
			String format(int val) {
				return "0x" + Integer.toHexString(val);
			}
		});
		return out;
	}

	private static List parseEvents(String group, List eventLines, List formats) {
		ArrayList events = new ArrayList();
		Iterator lineIterator = eventLines.iterator();

		while (lineIterator.hasNext()) {
			String line = (String) lineIterator.next();

			try {
				parseEventLine(group, events, line, formats);
			} catch (Exception e) {
				// Skip malformed event lines.
			}
		}

		return events;
	}

	/**
	 * "Mode 1="Run"" maps 1 to Run, and the value is taken by substring, so it may contain '=';
	 * "Mode *="%x"" replaces the fallback format, skipping '*' and the character after it. The
	 * enum exists before the key is parsed, so a line that then fails still adds the pattern.
	 */
	private static void parseEnumLine(List enums, String line) {
		String[] tokens = line.split(WHITESPACE_PATTERN);
		SystemViewEnum en = findOrCreateEnum(enums, tokens[0].trim());
		String subLine = line.substring(tokens[0].length()).trim();
		if (subLine.startsWith("*")) {
			String format = unquote(subLine.substring(1 + "=".length()));
			en.setFormat(new Description(format));
		} else {
			String[] keyAndValue = subLine.split("=");
			en.addValue(Integer.valueOf(keyAndValue[0].trim(), 10),
					unquote(subLine.substring(keyAndValue[0].length() + "=".length())));
		}
	}

	private static String unquote(String text) {
		int quoteLength = "\"".length();
		// Drops the first and the last character whenever text starts with a quote.
		return text.startsWith("\"") ? text.substring(quoteLength, text.length() - quoteLength) : text;
	}

	/**
	 * Several NamedType lines with the same name add to one enum.
	 */
	private static SystemViewEnum findOrCreateEnum(List enums, String pattern) {
		Iterator i = enums.iterator();
		SystemViewEnum en;

		do {
			if (!i.hasNext()) {
				en = new SystemViewEnum(pattern);
				enums.add(en);
				return en;
			}

			en = (SystemViewEnum) i.next();
		} while (!en.pattern.equals(pattern));

		return en;
	}

	/**
	 * Example: "12 Lock m=%p|r=%d" yields a START event with "m=%p" and an END event with "r=%d",
	 * both id 12. Text after a second '|' is ignored and text around '|' is not trimmed; with no
	 * description the event is STANDALONE with empty text.
	 */
	private static void parseEventLine(String group, List events, String line, List formats) {
		String[] tokens = line.split(WHITESPACE_PATTERN);
		int id = Integer.parseInt(tokens[0], 10);
		line = line.substring(tokens[0].length()).trim();
		String[] nameTokens = line.split(WHITESPACE_PATTERN);
		String name = nameTokens[0];
		line = line.substring(nameTokens[0].length()).trim();
		String[] fields = line.split("[|]");
		if (fields.length > 1) {
			events.add(new SystemViewEvent(id, group, name, parseDescription(fields[0], formats),
					SystemViewEvent.EventType.START));
			events.add(new SystemViewEvent(id, group, name, parseDescription(fields[1], formats),
					SystemViewEvent.EventType.END));
		} else {
			events.add(new SystemViewEvent(id, group, name, parseDescription(fields[0], formats),
					SystemViewEvent.EventType.STANDALONE));
		}

	}

	private static Description parseDescription(final String text, final List formats) {
		Description d = new Description(text);
		d.parse(formats);
		return d;
	}
}
