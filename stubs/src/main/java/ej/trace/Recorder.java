/*
 * Stand-in for the simulator host: a receiver of the trace events of one group. Recorders are
 * listed in META-INF/services/ej.trace.Recorder.
 */
package ej.trace;

public interface Recorder {

	String getGroup();

	void recordEvent(int id, int... params);

	void recordEventEnd(int id, int... params);
}
