package com.fenreren.display.visualizer;

import com.fenreren.microbsp.microui.FrontPanelEventRecorder;
import com.fenreren.microbsp.microui.MicroUIEventRecorder;
import com.fenreren.microbsp.microui.event.Description;
import com.fenreren.microbsp.microui.event.SystemViewEvent;

import ej.microui.display.Rectangle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to MicroUI tracing events and writes a report of each flush to a
 * log file in the output directory.
 */
public class FlushVisualizer implements FrontPanelEventRecorder.EventListener {
	private static final String MAX_AREA_PROPERTY = "ej.fp.display.flushVisualizer.maximumAreaDrawn";
	/** Default allowed area drawn by default: 200% */
	private static final long DEFAULT_MAX_AREA = 200L;

	/** Argument name for the Display identifier */
	private static final String DESTINATION_KEY = "%UIDestination";
	/** Argument names for the region coordinates and size */
	private static final String REGION_KEY = "region=(%u,%u)(%ux%u)";
	/** Argument name for the flush identifier */
	private static final String FLUSH_KEY = "%UIFlush";

	private final Path outputPath;
	private final File outputDir;

	/** Area drawn, in percent of the region, above which a warning is printed */
	private final long maximumAreaDrawn;
	/** Root of the tree */
	private DisplayNode displayNode;
	/** current position in the tree */
	private TraceNode currentNode;
	/** The clipping region */
	private Rectangle clipRegion;
	/** Time at which the current flush cycle started */
	private long flushStartTime;
	/** Number of SpanNode childs, to make each one uniquely identifiable */
	private int spanCounter;

	/**
	 * Create a visualizer.
	 * @param outputDir directory receiving the logs
	 * @param outputPath new HTML file that renders logs
	 */
	public FlushVisualizer(File outputDir, File outputPath) {
		// The system property gives the maximum in percent, so the default of 200 allows twice the
		// region area before warning.
		this.maximumAreaDrawn = Long.getLong(MAX_AREA_PROPERTY, DEFAULT_MAX_AREA);
		this.outputPath = outputPath.toPath();
		this.outputDir = outputDir;
		this.outputDir.mkdirs();
		// conf.js is written before any flush, so the HTML page reads a total of 0 until the first
		// report exists.
		writeConfig(0);
		copyTemplate();
	}

	@Override
	public synchronized void recordEvent(SystemViewEvent sdkEvent, int... decodedValues) {
		if (filterEvent(sdkEvent, decodedValues)) {
			switch (sdkEvent.type) {
				case STANDALONE:
					recordStandaloneEvent(sdkEvent, decodedValues);
					break;
				case START:
					recordStartEvent(sdkEvent, decodedValues);
					break;
				case END:
					recordEndEvent(sdkEvent, decodedValues);
					break;
				default:
					break;
			}
		}
	}

	private boolean filterEvent(SystemViewEvent sdkEvent,
			int... decodedValues) {
		boolean result;
		Description descriptor = sdkEvent.description;
		if (MicroUIEventRecorder.isFlushEvent(sdkEvent)) {
			// Flush events always carry the flush, destination and region arguments; a missing
			// argument makes the index -1 and the array read fail.
			int flushId = readFlushId(descriptor, decodedValues);
			int destination = readDestination(descriptor, decodedValues);
			Rectangle region = readRegion(descriptor, decodedValues);
			beginFlush(flushId, destination, region);
			result = false;
		} else if (MicroUIEventRecorder.isFlushDoneEvent(sdkEvent)) {
			int destination = readDestination(descriptor, decodedValues);
			setDestination(destination);
			result = false;
		} else {
			// Events other than flush or flush done are ignored before the first flush
			result = displayNode != null;
		}
		return result;
	}

	private void beginFlush(int flushId, int destination, Rectangle region) {
		if (null != displayNode) {
			long previousFrameTime = System.currentTimeMillis()
					- flushStartTime;
			// The report covers the cycle that is now ending, but it is named with the new flush's
			// identifier.
			writeFlushReport(flushId, previousFrameTime);
		}
		displayNode = new DisplayNode(destination, region);
		currentNode = displayNode;
		// Reset the counter only after the flush report
		spanCounter = 0;
		flushStartTime = System.currentTimeMillis();
	}

	private void setDestination(int destination) {
		displayNode.setDestination(destination);
	}

	private void recordStartEvent(SystemViewEvent sdkEvent,
			int... decodedValues) {
		assert (SystemViewEvent.EventType.START == sdkEvent.type);
		Description descriptor = sdkEvent.description;
		if (matchesDestination(descriptor, decodedValues)) {
			String description = descriptor.decode(decodedValues);
			Rectangle region = readRegion(descriptor, decodedValues);
			TraceNode parentNode = currentNode;
			SpanNode spanNode;
			if (Rectangle.NULL_RECTANGLE != region) {
				// Attach the node under the nearest node whose region contains it
				parentNode = parentNode.findEnclosingNode(region);
				// Only spans with a region get a number, so their names stay unique within one
				// flush.
				++spanCounter;
				String name = new StringBuilder(String.valueOf(sdkEvent.name)).append(" #")
						.append(spanCounter).toString();
				spanNode = new SpanNode(name, description, sdkEvent, region,
						parentNode);
				// A clip event's region becomes the clip used for the drawn-region events that
				// follow.
				trackClip(sdkEvent, region);
			} else {
				spanNode = new SpanNode(sdkEvent.name, description, sdkEvent,
						region, parentNode);
			}
			parentNode.addChild(spanNode);
			currentNode = spanNode;
		}
	}

	private void trackClip(SystemViewEvent sdkEvent, Rectangle region) {
		if (MicroUIEventRecorder.isClipEvent(sdkEvent)) {
			// Set the clipping area for the following drawn region
			clipRegion = region;
		}
	}

	private void recordStandaloneEvent(SystemViewEvent sdkEvent,
			int... decodedValues) {
		assert (SystemViewEvent.EventType.STANDALONE == sdkEvent.type);
		Description descriptor = sdkEvent.description;
		String description = descriptor.decode(decodedValues);
		Rectangle region = readRegion(descriptor, decodedValues);
		// Restore events skip the destination check and always attach to the root.
		if (MicroUIEventRecorder.isRestoreEvent(sdkEvent)) {
			// Restore events are recorded under the DisplayNode, before its
			// last child
			displayNode.insertChild(new TraceNode(sdkEvent.name, description,
					displayNode, region.getSize()));
		} else if (matchesDestination(descriptor, decodedValues)) {
			// Drawn-region events rely on a clip event having set clipRegion earlier in the trace.
			region = clipToDrawnRegion(sdkEvent, region);
			currentNode.addChild(new TraceNode(sdkEvent.name, description,
					currentNode, region.getSize()));
		}
	}

	private Rectangle clipToDrawnRegion(SystemViewEvent sdkEvent,
			Rectangle region) {
		if (MicroUIEventRecorder.isDrawnRegionEvent(sdkEvent)) {
			int left = Math.max(this.clipRegion.getX1(), region.getX1());
			int upper = Math.max(this.clipRegion.getY1(), region.getY1());
			int right = Math.min(this.clipRegion.getX2(), region.getX2());
			int lower = Math.min(this.clipRegion.getY2(), region.getY2());
			// Edges are inclusive, so an overlap only one pixel wide or high (right == left) is
			// kept.
			if ((right >= left) && (lower >= upper)) {
				region = new Rectangle(left, upper, right, lower);
			} else {
				region = Rectangle.NULL_RECTANGLE;
			}
		}
		return region;
	}

	private void recordEndEvent(SystemViewEvent sdkEvent,
			int... decodedValues) {
		assert (SystemViewEvent.EventType.END == sdkEvent.type);
		// If no open span matches the END event, it is dropped and currentNode stays the same.
		TraceNode endNode = currentNode.findEndNode(sdkEvent);
		if (null != endNode) {
			// Child of the parent of the node to be ended
			endNode.addChild(new TraceNode(sdkEvent.name, sdkEvent.description
					.decode(decodedValues), endNode, 0));
			currentNode = endNode;
		}
	}

	private Rectangle readRegion(Description descriptor,
			int... decodedValues) {
		int index = descriptor.getValueIndex(REGION_KEY, 3);
		if (-1 != index) {
			int x = decodedValues[index];
			int y = decodedValues[index + 1];
			int width = decodedValues[index + 2];
			int height = decodedValues[index + 3];
			// x2 and y2 are inclusive: x = 10 and width = 5 give x1 = 10 and x2 = 14.
			return new Rectangle(x, y, x + width - 1, y + height - 1);
		}
		return Rectangle.NULL_RECTANGLE;
	}

	private boolean matchesDestination(Description descriptor,
			int... decodedValues) {
		int index = descriptor.getValueIndex(DESTINATION_KEY, 0);
		// Events without a destination argument never match, so they are not recorded.
		return ((-1 != index) && displayNode.matchesDestination(decodedValues[index]));
	}

	private int readDestination(Description descriptor,
			int... decodedValues) {
		int index = descriptor.getValueIndex(DESTINATION_KEY, 0);
		return decodedValues[index];
	}

	private int readFlushId(Description descriptor,
			int... decodedValues) {
		int index = descriptor.getValueIndex(FLUSH_KEY, 0);
		return decodedValues[index];
	}

	private void writeFlushReport(int flushId, long frameTime) {
		StringBuilder sb = new StringBuilder();
		if (displayNode.getChildren().isEmpty()) {
			sb.append("Trace logs are disabled: set the following properties in the application properties set (usually common.properties):\n");
			sb.append("\tcore.trace.enabled=true\n");
			sb.append("\tcore.trace.autostart=true\n");
		} else {
			// Write the tree of drawing operations with their area drawn
			appendTree(flushId, displayNode, sb, "", "  ");
		}
		String name = new StringBuilder().append("flush-").append(flushId)
				.toString();
		writeLogFile(sb, name, frameTime);
		writeConfig(flushId);
	}

	private void appendTree(int flushId, TraceNode node,
			StringBuilder sb, String leafIndent, String nodeIndent) {
		List children = node.getChildren();
		boolean hasChildren = !children.isEmpty();
		if (hasChildren) {
			sb.append(leafIndent);
			sb.append("\n");
		}
		sb.append(leafIndent);
		sb.append(nodeIndent);
		sb.append(node.getName());
		sb.append(" ");
		sb.append(node.getDescription());
		if (null != node.getParent()) {
			// Do not display numbers on first display line
			long area = hasChildren ? node.getRegionSize() : node
					.getDrawnArea();
			if (0L < area) {
				appendShare(area, node.getParent().getRegionNode(), "", sb);
			}
		}
		sb.append("\n");
		String childIndent = new StringBuilder(leafIndent).append("  |").toString();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			TraceNode child = (TraceNode) iterator.next();
			appendTree(flushId, child, sb, childIndent, "_ ");
		}
		// The cumulated total is printed only for nodes that have children and a non-empty region.
		if ((0 < node.getRegionSize()) && (0 < node.getDrawnArea()) && hasChildren) {
			sb.append(leafIndent);
			// White space here instead of line, to align numbers with nodeIndent
			sb.append(" ");
			double percentage = appendShare(node.getDrawnArea(),
					node.getRegionNode(), "drawn ", sb);
			sb.append("\n");
			// For example, 480000 pixels drawn over a 240000-pixel region gives 200%, which is
			// still within the default limit.
			if (percentage > maximumAreaDrawn) {
				System.out.print("Warning: Area of ");
				System.out.print(node.getName());
				System.out.print(" drawn ");
				System.out.print(formatPercent(percentage));
				System.out.print("% during flush ");
				System.out.print(flushId);
				System.out.println();
			}
		}
	}

	private double appendShare(long area, TraceNode regionNode, String verb,
			StringBuilder sb) {
		int regionSize = regionNode.getRegionSize();
		double percentOfParent = percentage(area, regionSize);
		sb.append(" [");
		sb.append(formatPercent(percentOfParent));
		sb.append("% ");
		sb.append(verb);
		sb.append("of ");
		sb.append(regionNode.getName());
		sb.append("]");
		return percentOfParent;
	}

	private String formatPercent(double percent) {
		return String.format("%.2f", percent);
	}

	private void writeLogFile(StringBuilder sb, String flushBaseName,
			long elapsed) {
		File tree = new File(outputDir, new StringBuilder().append(flushBaseName).append(".txt").toString());
		try (PrintStream ps = new PrintStream(new FileOutputStream(tree));) {
			ps.print("Time spent since previous frame (since previous call to flush): ");
			ps.print(elapsed);
			ps.print("ms\n\n");
			ps.print(sb.toString());
		} catch (FileNotFoundException exception) {
			throw new IllegalStateException(
					"Unable to write drawing operations to log file: " + tree,
					exception);
		}
	}

	private void copyTemplate() {
		try (InputStream template = this.getClass()
				.getClassLoader()
				.getResourceAsStream(
						"ej/fp/widget/MicroUIFlushVisualizerTemplate.html")) {
			Files.copy(template, this.outputPath,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exception) {
			throw new IllegalStateException(
					"Unable to write MicroUIFlushVisualizer HTML.", exception);
		}
	}

	private void writeConfig(int total) {
		try (PrintStream ps = new PrintStream(new FileOutputStream(new File(
				outputDir, "conf.js")));) {
			ps.print(new StringBuilder()
					.append("function init() { window.total = ").append(total)
					.append("; }").toString());
		} catch (FileNotFoundException exception) {
			throw new IllegalStateException("Unable to write conf.js",
					exception);
		}
	}

	/**
	 * Return percentage for the given values.
	 * @param value the value
	 * @param total the reference
	 * @return the percentage of the first argument compared to the second
	 */
	private double percentage(long value, long total) {
		// A region size of 0 gives Infinity or NaN, because the division is done in double.
		return 100D * value / total;
	}
}
