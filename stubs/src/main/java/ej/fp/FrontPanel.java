/*
 * Stand-in for the simulator host: the front panel that owns the device window, its output
 * stream and the host image decoder.
 */
package ej.fp;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import ej.trace.Tracer;

public class FrontPanel {

	public static PrintStream out = System.out;

	private static FrontPanel frontPanel = new FrontPanel();

	private Component deviceWidget;

	/**
	 * Starts the front panel with the trace recorders of the platform, before any display.
	 */
	private FrontPanel() {
		Tracer.loadRecorders();
	}

	public static FrontPanel getFrontPanel() {
		return frontPanel;
	}

	/**
	 * Checks that the front panel library version is compatible with the internal one: both are
	 * given and their major numbers are equal.
	 *
	 * @throws IllegalStateException
	 *             when the versions are not compatible.
	 */
	public void checkVersion(String intern, String user) {
		if (intern == null || user == null || !major(intern).equals(major(user))) {
			throw new IllegalStateException("incompatible front panel versions: " + intern + " and " + user);
		}
	}

	private static String major(String version) {
		return version.trim().split("\\.")[0];
	}

	/**
	 * Decodes an image with the host's decoders; null when the data is no known image.
	 */
	public Image newImage(InputStream stream) {
		try {
			BufferedImage image = ImageIO.read(stream);
			return image == null ? null : new BufferedImageAdapter(image);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The component that shows the device; its parent's parent is the window content that holds
	 * the toolbar at index 1.
	 */
	public synchronized Object getDeviceWidget() {
		if (this.deviceWidget == null) {
			JPanel content = new JPanel();
			JPanel devicePane = new JPanel();
			this.deviceWidget = new JPanel();
			devicePane.add(this.deviceWidget);
			content.add(devicePane);
			content.add(new JToolBar());
		}
		return this.deviceWidget;
	}
}
