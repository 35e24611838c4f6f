package ej.microui.event;

/**
 * Low-level utility methods to enqueue MicroUI events in the framework for
 * each event generator.
 * 
 * @see EventPointer
 * @see EventGeneric
 */
public class LLUIInput {

	private LLUIInput() {
		// Nothing to do: prevent creation.
	}

	/**
	 * Tag set in the high byte of every built event.
	 */
	private static final int EVENT_TYPE_TAG = 0x07 << 24;

	private static final int TYPE_MASK = 0xff;

	private static final int TYPE_SHIFT = 16;

	private static final int DATA_MASK = 0xffff;

	private static final int DATA_SHIFT = 0;

	/**
	 * Returns the type part of the given encoded event.
	 * 
	 * @param encodedEvent
	 *            the encoded event to manage.
	 * @return the associated type.
	 */
	public static int getType(int encodedEvent) {
		// Masking after the shift drops the tag byte, so the result is always 0-255 and the sign
		// is not carried.
		return (encodedEvent >> TYPE_SHIFT) & TYPE_MASK;
	}

	/**
	 * Returns the data part of the given encoded event.
	 * 
	 * @param encodedEvent
	 *            the encoded event to manage.
	 * @return the associated data.
	 */
	public static int getData(int encodedEvent) {
		// The result is always 0-65535, and any bits above the sixteenth are ignored.
		return (encodedEvent & DATA_MASK) >> DATA_SHIFT;
	}

	/**
	 * Creates a MicroUI event with the given data. The type is determined from
	 * the given MicroUI Event Generator.
	 * 
	 * @param generatorId
	 *            the MicroUI event generator identifier.
	 * @param data
	 *            the event data.
	 *
	 * @return the built MicroUI event.
	 */
	public static int buildEvent(String generatorId, int data) {
		// Each call reads the system property again, since nothing is cached.
		return LLUIInput.buildEvent(getGeneratorId(generatorId), data);
	}

	/**
	 * Creates a MicroUI event with the given data. see
	 * {@link LLUIInput#buildEvent(String,int)}
	 * 
	 * @param type
	 *            the MicroUI event type
	 * @param data
	 *            the event data.
	 *
	 * @return the built MicroUI event.
	 */
	public static int buildEvent(int type, int data) {
		// The tag 0x07 goes in bits 24-31, the type in bits 16-23 and the data in bits 0-15, and
		// wider values are cut to fit. Example: type 3 with data 2 gives 0x07030002, and data
		// 0x12345 keeps only 0x2345.
		return EVENT_TYPE_TAG | ((type & TYPE_MASK) << TYPE_SHIFT) | ((data & DATA_MASK) << DATA_SHIFT);
	}

	/**
	 * Sends the given event to the MicroUI framework.
	 * 
	 * @param encodedEvent
	 *            the encoded event to process.
	 */
	public static void sendEvent(int encodedEvent) {
		getEventQueue().enqueudEvent(encodedEvent);
	}

	/**
	 * Sends the given events to the MicroUI framework.
	 * 
	 * @param encodedEvents
	 *            the encoded events to process.
	 */
	public static void sendEvents(int[] encodedEvents) {
		getEventQueue().enqueudEvents(encodedEvents);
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
	 */
	public static void sendEvent(String generatorId, int generatorData) {
		sendEvent(buildEvent(generatorId, generatorData));
	}

	/**
	 * Sends an event from a integer.
	 * <p>
	 * Event type and data is set from the encoding of the given Id and the
	 * event data.
	 * 
	 * @param type
	 *            the type for the Event.
	 * @param generatorData
	 *            the data from the Event Generator.
	 */
	public static void sendEvent(int type, int generatorData) {
		sendEvent(buildEvent(type, generatorData));
	}

	/**
	 * Reads the event type of the given generator from the system property
	 * {@code com.fenreren.microbsp.microui.io.eventgenerator.<ID>}.
	 * 
	 * @param generatorId
	 *            the MicroUI Events Generator id.
	 * @return the value of the property of the given generator.
	 * @throws IllegalArgumentException
	 *             if the property is missing or is not a number.
	 */
	private static int getGeneratorId(String generatorId) {
		try {
			// A missing property yields null, which parseInt rejects like a non-numeric value.
			// Catching Exception turns both, and any other failure here, into the
			// IllegalArgumentException below.
			return Integer.parseInt(System.getProperty("com.fenreren.microbsp.microui.io.eventgenerator." + generatorId));
		} catch (Exception e) {
			throw new IllegalArgumentException("MicroUI events generator ID '" + generatorId + "' is unknown.");
		}
	}

	private static EventQueue getEventQueue() {
		return EventQueue.get();
	}
}
