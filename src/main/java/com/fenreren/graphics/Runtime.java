package com.fenreren.graphics;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;
import runtime.memory.SymbolReader;
import runtime.memory.tools.NativeTools;

/**
 * The part of the graphics layer that lives in native memory, made again with each new native
 * memory.
 */
public class Runtime {

	private static NativeBuffer decodersMemory;

	/**
	 * Takes from the native heap the working memory that the image decoders share: as many bytes
	 * as the DISPLAY_SIZE_PNG and DISPLAY_SIZE_BMPM symbols that the decoders report.
	 */
	public static void initialize() {
		int size = SymbolReader.readValue(NativeTools.lookupSymbol("DISPLAY_SIZE_PNG"))
				+ SymbolReader.readValue(NativeTools.lookupSymbol("DISPLAY_SIZE_BMPM"));
		decodersMemory = NativeMemory.allocate(size);
	}

	public static NativeBuffer getDecodersMemory() {
		return decodersMemory;
	}
}
