package ej.microui.event;

import ej.fp.FrontPanel;

/**
 * Class used to send generic events.
 *
 * @see LLUIInput
 */
public class EventGeneric {

	private EventGeneric() {
		// Nothing to do: prevent creation.
	}

	/**
	 * Sends an event from a integer.
	 * <p>
	 * Event type and data is set from the encoding of the given Id and the
	 * event data.
	 * 
	 * @param generatorId
	 *            the ID of the Event Generator.
	 * @param generatorData
	 *            the data from the Event Generator.
	 *
	 * @see LLUIInput#buildEvent(String, int)
	 */
	public static void sendEvent(String generatorId, int generatorData) {
		// Slot 0 is a placeholder; sendWithHeader overwrites it with the header event.
		int[] data = {0, generatorData};
		sendWithHeader(generatorId, data);
	}

	/**
	 * Sends an event from a integer array.
	 * <p>
	 * Event type and data is set from the encoding of the given Id and the
	 * event data. At most 256 values are sent.
	 *
	 * @param generatorId
	 *            the ID of the Event Generator.
	 * @param generatorData
	 *            the data from the Event Generator.
	 *
	 * @see LLUIInput#buildEvent(String, int)
	 */
	public static void sendEvents(String generatorId, int[] generatorData) {
		// One extra slot in front holds the header. Values past the 256th are dropped, and an
		// empty array sends the header alone with length 0.
		int[] data = new int[Math.min(generatorData.length, 256) + 1];
		System.arraycopy(generatorData, 0, data, 1, data.length - 1);
		sendWithHeader(generatorId, data);
	}

	private static void sendWithHeader(String generatorId, int[] data) {
		int length = data.length;
		try {
			// The first slot holds the event built from the ID and the data length.
			data[0] = LLUIInput.buildEvent(generatorId, length - 1);
			LLUIInput.sendEvents(data);
		} catch (IllegalArgumentException iae) {
			// An unknown generator ID means nothing is enqueued. The payload is printed in hex
			// instead, starting at index 1 to skip the header slot.
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(EventGeneric.class.getName());
			sb.append("] send events : {");
			int i= 0;
			while(++i < length) {
				sb.append("0x");
				sb.append(Integer.toHexString(data[i]));
				if (i != length - 1) {
					sb.append(", ");
				}
			}
			sb.append("} (");
			sb.append(generatorId);
			sb.append(")");
			FrontPanel.out.println(sb.toString());
		}
	}
}
