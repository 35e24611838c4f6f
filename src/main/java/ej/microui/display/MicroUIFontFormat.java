package ej.microui.display;

/**
 * The formats of MicroUI fonts: byte 0 of the application's font object. The ids 0xF0 to 0xF7
 * are the custom formats, drawn by the registered font drawers.
 */
public enum MicroUIFontFormat {

	/**
	 * The fonts of the application's resources, drawn by the software drawer.
	 */
	MICROUI_FONT_FORMAT_INTERNAL(0),
	/**
	 * The custom ids run from 0xF0 to 0xF7 with no gaps.
	 */
	MICROUI_FONT_FORMAT_CUSTOM_0(0xF0),
	MICROUI_FONT_FORMAT_CUSTOM_1(0xF1),
	MICROUI_FONT_FORMAT_CUSTOM_2(0xF2),
	MICROUI_FONT_FORMAT_CUSTOM_3(0xF3),
	MICROUI_FONT_FORMAT_CUSTOM_4(0xF4),
	MICROUI_FONT_FORMAT_CUSTOM_5(0xF5),
	MICROUI_FONT_FORMAT_CUSTOM_6(0xF6),
	MICROUI_FONT_FORMAT_CUSTOM_7(0xF7);

	/**
	 * Stored as a byte, so 0xF0 reads back from getId() as -16; compare it with bytes, not int
	 * literals.
	 */
	private final byte id;

	private MicroUIFontFormat(int id) {
		this.id = (byte) id;
	}

	/**
	 * Gets the format id of the font objects.
	 */
	public byte getId() {
		return this.id;
	}
}
