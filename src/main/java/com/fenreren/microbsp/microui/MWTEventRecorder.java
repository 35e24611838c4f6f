/*
 * Recorder for events described under the "MWT" System View group.
 */
package com.fenreren.microbsp.microui;

public class MWTEventRecorder extends FrontPanelEventRecorder {

    public MWTEventRecorder() {
        super("MWT");
    }
}
