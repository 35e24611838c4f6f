/*
 * Binds a recorder to the "MicroUI" event group and classifies parsed events by group and id; ids
 * 16, 17 and 66 are the flush, flush-done and clip events LcdDisplayExtended logs.
 */
package com.fenreren.microbsp.microui;

import com.fenreren.microbsp.microui.event.SystemViewEvent;

public class MicroUIEventRecorder extends FrontPanelEventRecorder {
	private static final String GROUP_NAME = "MicroUI";

	public MicroUIEventRecorder() {
		super(GROUP_NAME); //$NON-NLS-1$
	}
	
    public static boolean isFlushEvent(SystemViewEvent event) {
        return matchesEvent(event, 16);
    }

    public static boolean isFlushDoneEvent(SystemViewEvent event) {
        return matchesEvent(event, 17);
    }

    public static boolean isRestoreEvent(SystemViewEvent event) {
        return matchesEvent(event, 57);
    }

    public static boolean isClipEvent(SystemViewEvent event) {
        return matchesEvent(event, 66);
    }

    public static boolean isDrawnRegionEvent(SystemViewEvent event) {
        return matchesEvent(event, 68);
    }

    /**
     * Both the group name and the id must match, so an event with the same id in another group is
     * rejected.
     */
    private static boolean matchesEvent(SystemViewEvent event, int id) {
        return event.group.equals(GROUP_NAME) && id == event.id;
    }
}
