/*
 * Stand-in for the simulator host: the trace of one group of events. While tracing is started,
 * the events go to each recorder of the tracer's group.
 */
package ej.trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class Tracer {

	private static volatile boolean started;

	private static List all; // List<Recorder>

	private List recorders; // List<Recorder> of this tracer's group

	private final String group;

	public Tracer(String group, int nbEventTypes) {
		this.group = group;
	}

	public static void startTrace() {
		started = true;
	}

	public static void stopTrace() {
		started = false;
	}

	public static boolean isTraceStarted() {
		return started;
	}

	public void recordEvent(int eventId, int... values) {
		if (started) {
			for (Iterator it = getRecorders().iterator(); it.hasNext();) {
				((Recorder) it.next()).recordEvent(eventId, values);
			}
		}
	}

	public void recordEventEnd(int eventId, int... values) {
		if (started) {
			for (Iterator it = getRecorders().iterator(); it.hasNext();) {
				((Recorder) it.next()).recordEventEnd(eventId, values);
			}
		}
	}

	/**
	 * Makes the recorders listed in META-INF/services/ej.trace.Recorder, once; the front panel does
	 * it when it starts.
	 */
	public static synchronized List loadRecorders() {
		if (all == null) {
			all = new ArrayList();
			for (Recorder recorder : ServiceLoader.load(Recorder.class)) {
				all.add(recorder);
			}
		}
		return all;
	}

	private synchronized List getRecorders() {
		if (this.recorders == null) {
			this.recorders = new ArrayList();
			for (Iterator it = loadRecorders().iterator(); it.hasNext();) {
				Recorder recorder = (Recorder) it.next();
				if (this.group.equals(recorder.getGroup())) {
					this.recorders.add(recorder);
				}
			}
		}
		return this.recorders;
	}
}
