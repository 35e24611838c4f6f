package core.memory;

import runtime.memory.NativeStruct;

/**
 * The working structure of the image copy, draw and read helpers of an engine, at an address of
 * native memory.
 */
public class ImageUtilsStruct extends NativeStruct {

	/**
	 * address is where the structure starts in native memory.
	 */
	public ImageUtilsStruct(int address) {
		super(address);
	}
}
