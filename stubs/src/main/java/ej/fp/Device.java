/*
 * Stand-in for the simulator host: the device built from the front-panel description. It holds
 * the widgets that the example registers under names.
 */
package ej.fp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Device {

	private static Device device = new Device();

	private final Map widgets = new LinkedHashMap(); // Map<String, Object>

	public static Device getDevice() {
		return device;
	}

	/**
	 * Registers a widget under the given name, as the front-panel description does.
	 */
	public void addWidget(String name, Object widget) {
		this.widgets.put(name, widget);
	}

	/**
	 * Gets the first widget of the given type, or null.
	 */
	public Object getWidget(Class type) {
		List all = getWidgets(type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Gets the widget of the given type registered under the given name, or null.
	 */
	public Object getWidget(Class type, String name) {
		Object widget = this.widgets.get(name);
		return type.isInstance(widget) ? widget : null;
	}

	public List getWidgets(Class type) {
		List result = new ArrayList();
		for (Object widget : this.widgets.values()) {
			if (type.isInstance(widget)) {
				result.add(widget);
			}
		}
		return result;
	}
}
