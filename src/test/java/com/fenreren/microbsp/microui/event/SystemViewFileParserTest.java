/*
 * Tests the SystemView description parser on a small text. The text mixes a comment, a blank line,
 * NamedType lines (one with a non-numeric key), a standalone event, a start/end event split by '|'
 * and a line that is neither. The test checks that a file and its bytes give the same event list
 * and how each conversion and named type decodes. It also checks that an id absent from the text
 * and a missing file are both handled. A second test loads 200 named types in shuffled order.
 */
package com.fenreren.microbsp.microui.event;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemViewFileParserTest {

	private static final String FILE = "# comment\n\n"
			+ "NamedType Mode 0=off\n"
			+ "NamedType Mode 1=\"on\"\n"
			+ "NamedType Mode *=mode %d\n"
			+ "NamedType Broken x=1\n"
			+ "3 Values u=%u d=%d x=%x p=%p m=%Mode 100%\n"
			+ "4 Span start %u|end %d\n"
			+ "bad line\n";

	@Test
	void eventsAreParsedFromAFileAndFromBytes(@TempDir File dir) throws Exception {
		File file = new File(dir, "SYSVIEW_Test.txt");
		Files.write(file.toPath(), FILE.getBytes());
		List fromFile = SystemViewFileParser.parseSystemViewEvents("Test", file);
		List fromBytes = SystemViewFileParser.parseSystemViewEvents("Test", FILE.getBytes());
		assertEquals(3, fromFile.size());
		assertEquals(fromFile.toString(), fromBytes.toString());

		SystemViewEvent values = SystemViewFileParser.getEvent(fromBytes, 3, false);
		assertEquals(SystemViewEvent.EventType.STANDALONE, values.type);
		// The arguments -1, -1, 255, 255, 1 exercise each conversion. %u reads -1 as unsigned,
		// 4294967295 (2^32 - 1). %d keeps the sign, %x gives ff and %p adds 0x. %Mode maps 1 to
		// its text without the quotes, and a trailing '%' with no conversion letter stays as it
		// is.
		assertEquals("u=4294967295 d=-1 x=ff p=0xff m=on 100%", values.description.decode(-1, -1, 255, 255, 1));
		assertTrue(values.description.decode(0, 0, 0, 0, 0).endsWith(" m=off 100%"));
		// Key 0 has its own text, while 7 has none and falls to the '*' entry, whose %d is
		// replaced by the value.
		assertTrue(values.description.decode(0, 0, 0, 0, 7).endsWith(" m=mode 7 100%"));

		SystemViewEvent start = SystemViewFileParser.getEvent(fromBytes, 4, false);
		SystemViewEvent end = SystemViewFileParser.getEvent(fromBytes, 4, true);
		assertEquals(SystemViewEvent.EventType.START, start.type);
		assertEquals(SystemViewEvent.EventType.END, end.type);
		// Each half of the '|' line becomes its own event with its own arguments, so the start
		// half decodes 1 and the end half decodes -2.
		assertEquals("start 1", start.description.decode(1).trim());
		assertEquals("end -2", end.description.decode(-2));

		// Id 5 is not in the text, yet getEvent still returns an event with a generic trace name
		// for its end half.
		assertEquals("[TRACE] Event End", SystemViewFileParser.getEvent(fromBytes, 5, true).name);
		// A file that does not exist gives an empty list, not an exception.
		assertTrue(SystemViewFileParser.parseSystemViewEvents("Test", new File(dir, "missing")).isEmpty());
	}

	@Test
	void manyNamedTypesLoadInAnyOrder() {
		List lines = new ArrayList();
		for (int i = 0; i < 200; i++) {
			lines.add("NamedType T" + i + " " + i + "=v" + i + "\n");
		}
		Collections.shuffle(lines, new Random(3));
		StringBuilder file = new StringBuilder();
		for (Object line : lines) {
			file.append(line);
		}
		file.append("7 Pair %T1 %T12 %T123\n");
		List events = SystemViewFileParser.parseSystemViewEvents("Test", file.toString().getBytes());
		assertEquals("v1 v12 v123", SystemViewFileParser.getEvent(events, 7, false).description.decode(1, 12, 123));
	}
}
