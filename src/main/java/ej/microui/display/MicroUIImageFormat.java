package ej.microui.display;

/**
 * The formats of MicroUI images. Each constant holds the format id that the images' headers
 * carry (byte 10 of the image) and that the pixel-format converters are chosen by; the ids 0xF0
 * to 0xF7 are the custom formats, drawn by the registered drawers.
 */
public enum MicroUIImageFormat {

	/**
	 * The format of the display.
	 */
	MICROUI_IMAGE_FORMAT_DISPLAY(0),
	/**
	 * The ids are not contiguous: 1, 9, 10 and 19 to 23 are unused.
	 */
	MICROUI_IMAGE_FORMAT_ARGB8888(2),
	MICROUI_IMAGE_FORMAT_RGB888(3),
	MICROUI_IMAGE_FORMAT_RGB565(4),
	MICROUI_IMAGE_FORMAT_ARGB1555(5),
	MICROUI_IMAGE_FORMAT_ARGB4444(6),
	MICROUI_IMAGE_FORMAT_A4(7),
	MICROUI_IMAGE_FORMAT_A8(8),
	/**
	 * The ids must match the headers' format byte, so they cannot be renumbered.
	 */
	MICROUI_IMAGE_FORMAT_A2(11),
	MICROUI_IMAGE_FORMAT_A1(12),
	MICROUI_IMAGE_FORMAT_C4(13),
	MICROUI_IMAGE_FORMAT_C2(14),
	MICROUI_IMAGE_FORMAT_C1(15),
	MICROUI_IMAGE_FORMAT_AC44(16),
	MICROUI_IMAGE_FORMAT_AC22(17),
	MICROUI_IMAGE_FORMAT_AC11(18),
	MICROUI_IMAGE_FORMAT_ARGB8888_PRE(24),
	MICROUI_IMAGE_FORMAT_ARGB1555_PRE(25),
	MICROUI_IMAGE_FORMAT_ARGB4444_PRE(26),
	MICROUI_IMAGE_FORMAT_CUSTOM_0(0xF0),
	MICROUI_IMAGE_FORMAT_CUSTOM_1(0xF1),
	MICROUI_IMAGE_FORMAT_CUSTOM_2(0xF2),
	MICROUI_IMAGE_FORMAT_CUSTOM_3(0xF3),
	MICROUI_IMAGE_FORMAT_CUSTOM_4(0xF4),
	MICROUI_IMAGE_FORMAT_CUSTOM_5(0xF5),
	MICROUI_IMAGE_FORMAT_CUSTOM_6(0xF6),
	MICROUI_IMAGE_FORMAT_CUSTOM_7(0xF7);

	/**
	 * Stored as a byte, so the custom ids from 0xF0 read back as negative values, 0xF0 as -16.
	 */
	private final byte id;

	private MicroUIImageFormat(int id) {
		this.id = (byte) id;
	}

	/**
	 * Gets the format id of the images' headers.
	 */
	public byte getId() {
		return this.id;
	}
}
