/*
 * Stand-in for the simulator host: gives the link to the running application.
 */
package com.fenreren.hil;

public class HIL {

	private static final NativeInterface instance = new NativeInterface();

	public static NativeInterface getInstance() {
		return instance;
	}
}
