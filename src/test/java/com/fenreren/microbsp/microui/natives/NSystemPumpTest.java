/*
 * Drives the NSystemPump queue from the test thread and from reader threads. One test sizes the
 * queue through a system property set before initialize, fills it, and checks how kernel events
 * are added, replaced and taken. Another interrupts a read that is blocked and a read not yet
 * started. The last reads an initial state value from an event-generator property. clearQueue runs
 * after each initialize so entries left by earlier tests do not count.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ej.microui.event.EventQueue;

class NSystemPumpTest {

	/**
	 * The value read returns when an interrupt ends it instead of an event.
	 */
	private static final int NO_EVENT = 100663296;

	@Test
	void theQueueKeepsItsSizeAndKernelEvents() {
		// a size in plain hexadecimal: 0x1a0 events
		System.setProperty("com.fenreren.microbsp.microui.io.queue.size", "1a0");
		NSystemPump.initialize();
		NSystemPump.clearQueue();
		for (int i = 0; i < 0x1a0; i++) {
			assertTrue(NSystemPump.add(i));
		}
		// 0x1a0 is 416, so the 417th add finds the queue full and returns false.
		assertFalse(NSystemPump.add(0));

		System.setProperty("com.fenreren.microbsp.microui.io.queue.size", "3");
		NSystemPump.initialize();
		NSystemPump.clearQueue();
		assertTrue(NSystemPump.add(1));
		assertTrue(NSystemPump.add(2));
		assertTrue(NSystemPump.add(3));
		assertFalse(NSystemPump.add(4));
		NSystemPump.clearQueue();
		assertEquals(0, EventQueue.get().size());

		NSystemPump.add(1);
		NSystemPump.add(2);
		NSystemPump.addKernelEvent(0x0700ff01);
		// The two plain events and the kernel event leave a single entry in the queue.
		assertEquals(1, EventQueue.get().size());
		NSystemPump.replaceKernelEvent(0x0700ff02);
		// The replaced event is alone and matches the 0x0700ff00 argument, so it is returned and
		// the queue ends empty.
		assertEquals(0x0700ff02, NSystemPump.getKernelEvent(0x0700ff00));
		assertEquals(0, EventQueue.get().size());

		// a kernel event is read only when it is alone, and stays queued when it does not match
		NSystemPump.add(0x07000001);
		assertEquals(0, NSystemPump.getKernelEvent(0x0000ff00));
		assertEquals(1, EventQueue.get().size());
		assertEquals(0x07000001, NSystemPump.read());
		NSystemPump.add(0x0700ff01);
		NSystemPump.add(0x0700ff02);
		assertEquals(0, NSystemPump.getKernelEvent(0x0700ff00));
		assertEquals(2, EventQueue.get().size());
		NSystemPump.clearQueue();
	}

	@Test
	void interruptStopsTheReadThatWaitsOrTheNextOne() throws Exception {
		NSystemPump.initialize();
		NSystemPump.clearQueue();

		// during a read
		AtomicInteger result = new AtomicInteger();
		Thread reader = startReader(result);
		// Interrupting only once the reader is in WAITING makes sure the interrupt reaches a read
		// that is blocked, not one that has not started.
		waitUntilWaiting(reader);
		NSystemPump.interrupt();
		// The timeout keeps a read that never returns from hanging the test; the assertion then
		// fails instead.
		reader.join(5000);
		assertEquals(NO_EVENT, result.get());

		// before a read: the next read is interrupted, the one after it waits for an event again
		NSystemPump.interrupt();
		reader = startReader(result);
		reader.join(5000);
		assertEquals(NO_EVENT, result.get());
		reader = startReader(result);
		waitUntilWaiting(reader);
		// 77 is a plain event; queuing it wakes the reader that waits.
		NSystemPump.add(77);
		reader.join(5000);
		assertEquals(77, result.get());
	}

	@Test
	void initialStateValuesComeFromTheDevice() {
		System.setProperty("com.fenreren.microbsp.microui.io.eventgenerator.4.1", "7");
		// The property eventgenerator.4.1 is read by the arguments (1, 4); (2, 4) has no property
		// and gives 0.
		assertEquals(7, NSystemStates.getInitialStateValue(1, 4));
		assertEquals(0, NSystemStates.getInitialStateValue(2, 4));
	}

	private static Thread startReader(AtomicInteger result) {
		Thread reader = new Thread(() -> result.set(NSystemPump.read()));
		reader.start();
		return reader;
	}

	private static void waitUntilWaiting(Thread reader) throws InterruptedException {
		// Polls every 5 ms until the reader blocks inside read.
		while (reader.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
	}
}
