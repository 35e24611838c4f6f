/*
 * Loads, once per JVM, the System View description files listed in a system property, parses each
 * into events keyed by the group name embedded in its file name, and routes recorded event ids of
 * a subclass's group to one shared static listener. The first constructor call triggers loading
 * and installs a default listener that prints each decoded event. A listener passed to setListener
 * replaces it only if set after that first load, since loading overwrites it. recordEvent and
 * recordEventEnd read the shared map, which the constructor has already filled.
 */
package com.fenreren.microbsp.microui;

import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.event.SystemViewEvent;
import com.fenreren.microbsp.microui.event.SystemViewFileParser;

import ej.trace.Recorder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FrontPanelEventRecorder implements Recorder {
    private static final String SYSTEM_VIEW_FILES_PROPERTY = "ej.fp.systemview.files";
    private static final String FILE_PREFIX = "SYSVIEW_";
    private static final String FILE_EXTENSION = ".txt";
    private static EventListener listener;
    private static Map eventsByGroup; // Map<String, List<SystemViewEvent>>
    private final String group;

    public interface EventListener {
        void recordEvent(SystemViewEvent event, int... params);
    }

    public FrontPanelEventRecorder(String group) {
        // A group with no loaded file falls back to the empty name, so later lookups use the ""
        // key.
        this.group = loadEvents().containsKey(group) ? group : "";
    }

    private static Map loadEvents() {
        if (eventsByGroup == null) {
            // Read and parse System View files
            eventsByGroup = new HashMap();
            // The property holds resource names joined by the platform path separator, such as ":"
            // on Unix.
            String[] resourceNames = System.getProperty(SYSTEM_VIEW_FILES_PROPERTY).split(File.pathSeparator);
            for (String resourceName : resourceNames) {
                byte[] resourceContent = HIL.getInstance().getResourceContent(resourceName);
                // Resources the HIL cannot supply are skipped, leaving their group absent from the
                // map.
                if (resourceContent != null) {
                    // The group is the text between the prefix and the extension, with or
                    // without a leading "/": "/SYSVIEW_MicroUI.txt" and "SYSVIEW_MicroUI.txt" give
                    // "MicroUI".
                    String group = resourceName.substring(resourceName.indexOf(FILE_PREFIX) + FILE_PREFIX.length(),
                            resourceName.length() - FILE_EXTENSION.length());
                    eventsByGroup.put(group, SystemViewFileParser.parseSystemViewEvents(group, resourceContent));
                }
            }

            // Install default listener to decode and print events
            setListener(new EventListener() {
                @Override
                public void recordEvent(SystemViewEvent event, int... params) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    builder.append(event.group);
                    builder.append("] ");
                    builder.append(event.name);
                    builder.append(": ");
                    builder.append(event.description.decode(params));
                    System.out.println(builder.toString());
                }
            });
        }
        return eventsByGroup;
    }

    public static void setListener(EventListener listener) {
        FrontPanelEventRecorder.listener = listener;
    }

    public String getGroup() {
        return this.group;
    }

    public void recordEvent(int id, int... params) {
        // The final flag asks the parser for the start form of the event; recordEventEnd passes
        // true for the end form.
        SystemViewEvent event = SystemViewFileParser.getEvent((List) eventsByGroup.get(getGroup()), id, false);
        listener.recordEvent(event, params);
    }

    public void recordEventEnd(int id, int... params) {
        SystemViewEvent event = SystemViewFileParser.getEvent((List) eventsByGroup.get(getGroup()), id, true);
        listener.recordEvent(event, params);
    }

}
