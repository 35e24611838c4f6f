package com.fenreren.bosStackC.render;

/**
 * Prepares what the decoders share when the display starts.
 */
public class Launcher {

	private Launcher() {
	}

	/**
	 * Issue 7 (image loading): loads the Huffman code tables that the inflate decoder reads. No
	 * decoder of the build reads them yet.
	 */
	public static void loadHuffmanTables() {
		// the loading issue loads the tables here
	}
}
