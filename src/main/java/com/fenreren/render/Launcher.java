package com.fenreren.render;

import com.fenreren.compress.inflate.Inflater;

/**
 * Prepares what the decoders share when the display starts.
 */
public class Launcher {

	/**
	 * There are no instances; only the static loader is used.
	 */
	private Launcher() {
	}

	/**
	 * Loads the fixed Huffman code tables that the inflate decoder reads, in the native memory of
	 * the display just started.
	 */
	public static void loadHuffmanTables() {
		Inflater.loadFixedTables();
	}
}
