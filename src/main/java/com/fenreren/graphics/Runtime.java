package com.fenreren.graphics;

import com.fenreren.graphics.antialias.AntiAliasedShapes;

/**
 * The state of the graphics layer, made again with each new native memory.
 */
public class Runtime {

	/**
	 * Makes the working state of the anti-aliased shapes.
	 */
	public static void initialize() {
		// This replaces the shared line and bounds state, which the sloped path of drawThickLine
		// needs before its first call.
		AntiAliasedShapes.init();
	}
}
