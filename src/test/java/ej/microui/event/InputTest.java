/*
 * Checks how the pointer and generic senders encode events into the NSystemPump queue, with
 * generator ids taken from system properties. It also checks what they do with a generator name
 * that has no property. The first test reads every queued int back in order. The second sends
 * FrontPanel.out to a buffer to capture what is printed, and restores it in a finally block.
 */
package ej.microui.event;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.fp.FrontPanel;

class InputTest {

	private static final String GENERATOR = "com.fenreren.microbsp.microui.io.eventgenerator.";

	@Test
	void eventsAreBuiltFromTheGeneratorsAndReadInOrder() {
		System.setProperty(GENERATOR + "POINTER", "3");
		System.setProperty(GENERATOR + "BUTTONS", "2");
		NSystemPump.initialize();
		NSystemPump.clearQueue();

		EventPointer.sendPressedEvent(1, 10, 20, true);
		EventPointer.sendMovedEvent(30, 40, false);
		EventPointer.sendReleasedEvent(1);
		EventGeneric.sendEvent("BUTTONS", 5);
		EventGeneric.sendEvents("BUTTONS", new int[] { 7, 8 });
		LLUIInput.sendEvent("BUTTONS", 0x12345);
		LLUIInput.sendEvents(new int[] { 42, 43 });

		// Each sent event has a header int whose top bytes are 0x07 and the generator id (3 for
		// POINTER, 2 for BUTTONS), followed by its data. Coordinates 10,20 pack as 0x000A0014, x
		// in the high 16 bits and y in the low 16. The generic header's low byte counts the values
		// that follow, 1 then 2. LLUIInput.sendEvent keeps the low 16 bits of 0x12345 in the
		// header, giving 0x07022345. The int array goes in as it is, with no header.
		int[] expected = { 0x07030001, 0x000A0014, 0x07030600, 0x801E0028, 0x07030101, 0x80000000, 0x07020001, 5,
				0x07020002, 7, 8, 0x07022345, 42, 43 };
		for (int event : expected) {
			assertEquals(event, NSystemPump.read());
		}
		assertEquals(0, EventQueue.get().size());
	}

	@Test
	void anUnknownGeneratorIsPrintedAndQueuesNothing() {
		PrintStream out = FrontPanel.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		FrontPanel.out = new PrintStream(printed, true);
		try {
			int size = EventQueue.get().size();
			EventPointer.sendPressedEvent("NOPE", 1, 10, 20, true);
			EventPointer.sendReleasedEvent("NOPE", 2);
			EventPointer.sendMovedEvent("NOPE", 3, 4, false);
			EventGeneric.sendEvents("NOPE", new int[] { 1, 255 });
			assertEquals(size, EventQueue.get().size());
			assertEquals("[ej.microui.event.EventPointer] press button 1 at 10,20 (NOPE)\n"
					+ "[ej.microui.event.EventPointer] release button 2 (NOPE)\n"
					+ "[ej.microui.event.EventPointer] move at 3,4 (NOPE)\n"
					+ "[ej.microui.event.EventGeneric] send events : {0x1, 0xff} (NOPE)\n", printed.toString());
			// Unlike the senders above, which only print for an unknown name, LLUIInput.sendEvent
			// throws IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> LLUIInput.sendEvent("NOPE", 1));
		} finally {
			FrontPanel.out = out;
		}
	}
}
