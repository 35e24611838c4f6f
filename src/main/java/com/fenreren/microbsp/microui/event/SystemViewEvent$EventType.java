package com.fenreren.microbsp.microui.event;

public enum SystemViewEvent$EventType {
	/**
	 * START and END come from one line split at "|"; STANDALONE comes from a line without "|".
	 */
	STANDALONE, START, END;

	private SystemViewEvent$EventType() {
	}
}
