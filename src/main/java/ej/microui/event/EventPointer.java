package ej.microui.event;

import ej.fp.FrontPanel;

/**
 * Class used to send pointer events.
 * 
 * @see LLUIInput
 */
public class EventPointer {

	/**
	 * Generator identifier for pointer events.
	 */
	public final static String COMMON_MICROUI_GENERATOR_TAG = "POINTER"; //$NON-NLS-1$

	private EventPointer() {
		// Nothing to do: prevent creation.
	}

	/**
	 * The the mask to get the action.
	 */
	private static final int ACTION_MASK = 0xff00;

	/**
	 * The the shift to get the action.
	 */
	private static final int ACTION_SHIFT = 8;

	/**
	 * The the mask to get the button.
	 */
	private static final int BUTTON_MASK = 0xff;

	/**
	 * The the shift to get the button.
	 */
	private static final int BUTTON_SHIFT = 0;

	/**
	 * Code to a pressed action.
	 */
	private static final int PRESSED_ACTION = 0;

	/**
	 * Code to a released action.
	 */
	private static final int RELEASED_ACTION = 1;

	/**
	 * The the shift to get the pressed flag.
	 */
	private static final int PRESSED_FLAG_SHIFT = 31;

	/**
	 * The the mask to get the pressed flag.
	 */
	private static final int PRESSED_FLAG_MASK = (1 << PRESSED_FLAG_SHIFT);

	/**
	 * The shift to get the X coordinate.
	 */
	private static final int X_SHIFT = 16;

	/**
	 * The the mask to get the X coordinate.
	 */
	private static final int X_MASK = 0xfff << X_SHIFT;

	/**
	 * The offset to get the X coordinate.
	 */
	private static final int X_OFFSET = 0;

	/**
	 * The the mask to get the Y coordinate.
	 */
	private static final int Y_MASK = 0xfff;

	/**
	 * The the offset to get the Y coordinate.
	 */
	private static final int Y_OFFSET = 0;

	/**
	 * Value put in the flag bit when the pointer is not pressed.
	 */
	private static final int FLAG_ON = 1;

	/**
	 * Code to a moved action.
	 */
	private static final int MOVED_ACTION = 6;

	/**
	 * Code for the button pressed event.
	 */
	private static final int PRESSED_CODE = 0;

	/**
	 * Code for the button released event.
	 */
	private static final int RELEASED_CODE = 1;

	/**
	 * Send an event a button pressed at the position (x,y).
	 * 
	 * @param button
	 *            can be set to <code>0</code> if unknown.
	 * @param x
	 *            the abscissa coordinate.
	 * @param y
	 *            the ordinate coordinate.
	 * @param pressed
	 *            true if button pressed, false otherwise
	 */
	public static void sendPressedEvent(int button, int x, int y, boolean pressed) {
		// Uses the common "POINTER" generator, whose type must be defined by a system property
		// read in LLUIInput.
		sendPressedEvent(COMMON_MICROUI_GENERATOR_TAG, button, x, y, pressed);
	}

	/**
	 * Send an event a button pressed at the position (x,y).
	 * 
	 * @param generatorId
	 *            the ID of the generator.
	 * @param button
	 *            can be set to <code>0</code> if unknown.
	 * @param x
	 *            the abscissa coordinate.
	 * @param y
	 *            the ordinate coordinate.
	 * @param pressed
	 *            true if button pressed, false otherwise
	 */
	public static void sendPressedEvent(String generatorId, int button, int x, int y, boolean pressed) {
		try {
			// An unknown generator ID is printed on the front panel output instead of being thrown
			// to the caller.
			enqueue(generatorId, PRESSED_CODE, x, y, pressed, button);
		} catch (IllegalArgumentException iae) {
			StringBuilder sb = new StringBuilder();
			sb.append("press button ");
			sb.append(button);
			sb.append(" at ");
			sb.append(x);
			sb.append(",");
			sb.append(y);
			printMessage(generatorId, sb.toString());
		}
	}

	/**
	 * Send an event a button released.
	 * 
	 * @param button
	 *            the pushed button, can be set to <code>0</code> if unknown.
	 */
	public static void sendReleasedEvent(int button) {
		sendReleasedEvent(COMMON_MICROUI_GENERATOR_TAG, button);
	}

	/**
	 * Send an event a button released.
	 * 
	 * @param generatorId 
	 *            the ID of the generator.
	 * @param button
	 *            the pushed button, can be set to <code>0</code> if unknown.
	 */
	public static void sendReleasedEvent(String generatorId, int button) {
		try {
			// A release carries no position, so x and y are sent as 0 and the pointer is flagged
			// as not pressed.
			enqueue(generatorId, RELEASED_CODE, 0, 0, false, button);
		} catch (IllegalArgumentException iae) {
			StringBuilder sb = new StringBuilder();
			sb.append("release button ");
			sb.append(button);
			printMessage(generatorId, sb.toString());
		}
	}

	/**
	 * Send an event a move at (x,y).
	 * 
	 * @param x
	 *            the abscissa coordinate.
	 * @param y
	 *            the ordinate coordinate.
	 * @param pressed
	 *            true if button pressed, false otherwise
	 */
	public static void sendMovedEvent(int x, int y, boolean pressed) {
		sendMovedEvent(COMMON_MICROUI_GENERATOR_TAG, x, y, pressed);
	}

	/**
	 * Send an event a move at (x,y).
	 * 
	 * @param generatorId
	 *            the id of generator
	 * @param x
	 *            the abscissa coordinate.
	 * @param y
	 *            the ordinate coordinate.
	 * @param pressed
	 *            true if button pressed, false otherwise
	 */
	public static void sendMovedEvent(String generatorId, int x, int y, boolean pressed) {
		try {
			// Moves carry no button, so the button byte is 0.
			enqueue(generatorId, MOVED_ACTION, x, y, pressed, 0);
		} catch (IllegalArgumentException iae) {
			StringBuilder sb = new StringBuilder();
			sb.append("move at ");
			sb.append(x);
			sb.append(",");
			sb.append(y);
			printMessage(generatorId, sb.toString());
		}
	}

	/**
	 * Enqueue the event.
	 */
	private static void enqueue(String generatorId, int action, int x, int y, boolean pressed, int button) {
		// Header data puts the action in bits 8-15 and the button in bits 0-7, each cut to a byte.
		// Example: move (6) with button 0 gives 0x0600.
		int data = ((action << ACTION_SHIFT) & ACTION_MASK) | ((button << BUTTON_SHIFT) & BUTTON_MASK);
		// In the second word, bit 31 is set when the pointer is not pressed, x goes in bits 16-27
		// and y in bits 0-11. Coordinates keep only their low 12 bits. Example: x=10, y=20, not
		// pressed gives 0x800A0014, and x=4096 wraps to 0.
		int value = (((pressed ? 0 : FLAG_ON) << PRESSED_FLAG_SHIFT) & PRESSED_FLAG_MASK) | ((x << X_SHIFT) & X_MASK)
				| ((y << Y_OFFSET) & Y_MASK);
		// buildEvent throws IllegalArgumentException for an unknown generator before sendEvents is
		// reached, so in that case nothing is sent.
		int[] events = { LLUIInput.buildEvent(generatorId, data), value };
		LLUIInput.sendEvents(events);
	}

	/**
	 * Output format is "[class name] message (generator ID)".
	 */
	private static void printMessage(String generatorId, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(EventPointer.class.getName());
		sb.append("] ");
		sb.append(message);
		sb.append(" (");
		sb.append(generatorId);
		sb.append(")");
		FrontPanel.out.println(sb.toString());
	}
}
