package com.fenreren.microbsp.microui;

/**
 * Reads display settings from system properties, falling back to defaults.
 */
public class Properties {

	public static final String DISPLAY_WORKINGBUFFER_PROPERTY = "com.fenreren.microbsp.microui.io.workingBuffer"; //$NON-NLS-1$

	/**
	 * display pixel format
	 * 
	 * @see #get(String, int)
	 */
	public static final String DISPLAY_FORMAT = "com.fenreren.microbsp.microui.io.display.pixel"; //$NON-NLS-1$

	/**
	 * bpp
	 */
	public static final String DISPLAY_BPP = "com.fenreren.microbsp.microui.io.display.bpp"; //$NON-NLS-1$

	/**
	 * property that defines the display memory layout
	 */
	public static final String DISPLAY_MEM_LAYOUT_PROPERTY = "com.fenreren.microbsp.microui.io.display.memoryLayout";

	/**
	 * property that defines the display byte layout
	 */
	public static final String DISPLAY_BYTE_LAYOUT_PROPERTY = "com.fenreren.microbsp.microui.io.display.byteLayout";

	/**
	 * property that defines the queue size
	 */
	public static final String QUEUE_BUFFERSIZE_PROPERTY = "com.fenreren.microbsp.microui.io.queue.size";
	/**
	 * property that defines the 'png' image decoder code name.
	 */
	public static final String DISPLAY_PNG_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.png";
	/**
	 * property that defines the 'bmpm' image decoder code name.
	 */
	public static final String DISPLAY_BMPM_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.bmpm";
	/**
	 * 
	 * property to define expected data allignement in images
	 * 
	 */
	public static final String DISPLAY_ALIGNMENT_PROPERTY = "com.fenreren.microbsp.microui.image.alignment";

	/**
	 * true if the property exists and is equal to "true"; the default value if
	 * the property does not exist.
	 */
	public static boolean get(String property, boolean defaultValue) {
		return get(property, true, defaultValue);
	}

	/**
	 * true if the property exists and is equal to the given value; the default
	 * value if the property does not exist.
	 */
	public static boolean get(String property, boolean value, boolean defaultValue) {
		try {
			// A missing property makes trim throw, so the default is used. Any other text,
			// including a different case, returns false.
			return System.getProperty(property).trim().equals(Boolean.toString(value));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Parses the property as a decimal, "0x"-prefixed hexadecimal or hexadecimal
	 * integer; the default value if it cannot be parsed.
	 */
	public static int get(String property, int defaultValue) {
		int result;
		try {
			// Tries decimal first. Then it reads hex behind a "0x" prefix, so "0x1F" gives 31.
			// Finally it reads plain hex, so "ff" gives 255 and "1a0" gives 416. A missing or
			// unparsable value gives the default.
			result = Integer.parseInt(System.getProperty(property).trim());
		} catch (Exception e) {
			try {
				result = Integer.decode(System.getProperty(property).trim());
			} catch (Exception e2) {
				try {
					result = Integer.parseInt(System.getProperty(property).trim(), 16);
				} catch (Exception e3) {
					result = defaultValue;
				}
			}
		}
		return result;
	}

	/**
	 * The trimmed property value; the default value if the property does not
	 * exist.
	 */
	public static String get(String property, String defaultValue) {
		String value;
		try {
			// A missing property throws NullPointerException here, which selects the default.
			value = System.getProperty(property).trim();
		} catch (Exception e) {
			value = defaultValue;
		}
		return value;
	}

}
