package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

import ej.microui.event.EventQueue;

public class NSystemPump {

	/**
	 * Returned by readEvent whenever no event could be taken, whether the queue was in an illegal
	 * state or the read was interrupted.
	 */
	private static final int noEventValue = 100663296;

	private static Object lock = new Object();

	private static Thread readingThread;
	/**
	 * Remembers an interrupt that arrived while no thread was reading, so the next read call sees
	 * it at once.
	 */
	private static boolean interruptRequested;

	private static int queueSize;

	/**
	 * Initializes the MicroUI subsystem and reads the queue size property.
	 */
	public static void initialize() {
		Startup.initialize(false);
		
		// get property for queue size
		queueSize = Properties.get("com.fenreren.microbsp.microui.io.queue.size", 100);
	}

	public static void setTraceGroupID(int trace_group) {
		// ignored
	}

	/**
	 * MicroUI module does not require to start any pump.
	 */
	public static void start() {
	}

	/**
	 * Adds an event into the queue of events.
	 *
	 * @param event
	 *            The event to be added.
	 * @return <code>false</code> if the queue is full, <code>true</code> otherwise
	 */
	public static boolean add(int event) {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			// Capacity comes from the queue size property, not the queue itself; at the limit the
			// event is dropped and the caller gets false.
			if (queue.size() >= queueSize) {
				return false;
			}
			queue.enqueudEvent(event);
		}
		return true;
	}

	/**
	 * Gets the next event in the queue.
	 *
	 * @return Event from queue
	 */
	public static int read() {
		// Publishing the reader and checking the pending flag under the same lock as interrupt()
		// keeps an interrupt from slipping between the two.
		synchronized (lock) {
			readingThread = Thread.currentThread();
			if (interruptRequested) {
				interruptRequested = false;
				readingThread.interrupt();
			}
		}
		int event = readEvent(EventQueue.get());
		// Cleared outside the lock, so an interrupt arriving now falls through to setting
		// interruptRequested.
		readingThread = null;
		return event;
	}

	/**
	 * Interrupt anybody waiting on the event queue.
	 */
	public static void interrupt() {
		synchronized (lock) {
			try {
				// With no reader registered, readingThread is null and the catch records the
				// request instead.
				readingThread.interrupt();
			} catch (NullPointerException e) {
				interruptRequested = true;
			}
		}
	}

	private static int readEvent(EventQueue queue) {
		try {
			return queue.getEvent();
		} catch (IllegalStateException ex) {
			return noEventValue;
		} catch (InterruptedException e) {
			return noEventValue;
		}
	}
	
	/**
	 * Clears the event queue and puts the given event.
	 * 
	 * @param event
	 *            the event to put
	 */
	public static void replaceKernelEvent(int event) {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			// Callers are expected to leave exactly one event queued; the assert checks this only
			// when assertions are enabled.
			assert queue.size() == 1;
			clearQueue();
			queue.enqueudEvent(event);
		}
	}


	public static void addKernelEvent(int event) {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			clearQueue();
			queue.enqueudEvent(event);
		}
	}

	/**
	 * If the event queue holds exactly one event, reads it and returns it when
	 * it contains all the bits of the given mask, otherwise leaves it queued and returns 0.
	 * 
	 * @param mask
	 *            the valence and the type in the returned event
	 * @return the read event or 0
	 */
	public static int getKernelEvent(int mask) {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			if (queue.size() == 1) {
				int event = readEvent(queue);
				// Every bit of the mask must be set in the event; an event that does not match is
				// put back, so the queue holds it again.
				if (mask == (event & mask)) {
					return event;
				}
				queue.enqueudEvent(event);
			}
		}
		return 0;
	}

	public static void clearQueue() {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			// Drains by reading, so the emptied events are discarded.
			while (queue.size() > 0) {
				readEvent(queue);
			}
		}
	}
}
