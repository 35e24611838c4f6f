/*
 * Example of the simulator host's part: it sets the system properties that the host reads from the
 * platform, builds the device with its widgets and calls the natives as a running application
 * would.
 */
package example;

import com.fenreren.microbsp.microui.natives.NSystemLedsImpl;
import com.fenreren.microbsp.microui.natives.NSystemPump;
import com.fenreren.microbsp.microui.natives.NSystemStates;

import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.fp.Device;
import ej.fp.widget.Display;
import ej.fp.widget.Led;
import ej.microui.Log;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.event.EventGeneric;
import ej.microui.event.EventPointer;
import ej.microui.event.EventQueue;
import ej.trace.Tracer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Example {

	public static void main(String[] args) throws IOException {
		System.setProperty("frontpanel.widget-microui.intern.version", "13.0.0");
		System.setProperty("frontpanel.widget-microui.user.version", "13.1.0");
		System.setProperty("ej.fp.systemview.files", "/SYSVIEW_MicroUI.txt");
		System.setProperty("com.fenreren.microbsp.microui.io.queue.size", "16");
		System.setProperty("com.fenreren.microbsp.microui.io.eventgenerator.POINTER", "3");
		System.setProperty("com.fenreren.microbsp.microui.io.eventgenerator.COMMANDS", "1");
		System.setProperty("com.fenreren.microbsp.microui.io.eventgenerator.1.0", "4");
		System.setProperty("arch.endianness", "little");
		System.setProperty("com.fenreren.microbsp.microui.io.display.pixel", "4");
		System.setProperty("com.fenreren.microbsp.microui.io.display.bpp", "16");
		System.setProperty("application.output.dir", System.getProperty("application.output.dir", System.getProperty("java.io.tmpdir")));

		Device device = Device.getDevice();
		for (int i = 0; i < 3; i++) {
			device.addWidget(Integer.toString(i), new Led());
		}
		Display display = new Display(320, 240);
		device.addWidget("display", display);

		// LEDs
		int nbLeds = NSystemLedsImpl.getNbLeds();
		for (int i = 0; i < nbLeds; i++) {
			NSystemLedsImpl.setLedIntensityNative(i, 50 * i);
		}
		for (int i = 0; i < nbLeds; i++) {
			System.out.println("LED " + i + ": intensity " + NSystemLedsImpl.getLedIntensityNative(i));
		}

		// input events, read by the application's pump
		NSystemPump.initialize();
		EventPointer.sendPressedEvent(0, 12, 34, true);
		EventPointer.sendReleasedEvent(0);
		EventGeneric.sendEvent("COMMANDS", 2);
		while (EventQueue.get().size() > 0) {
			System.out.println("event 0x" + Integer.toHexString(NSystemPump.read()));
		}
		System.out.println("initial state of generator 1, valence 0: " + NSystemStates.getInitialStateValue(0, 1));

		// trace
		Tracer.startTrace();
		Log.recordEvent(Log.SET_FOREGROUND_COLOR, 0, 0x00ff00);
		Tracer.stopTrace();

		// display: start it, draw in its graphics context, flush, and save what it shows
		byte[] gc = new byte[GraphicsContextOps.SIZE];
		NSystemDisplay.initAndGetNextGraphicsContextId(gc, 0, new char[16]);
		NSystemDisplay.resetClip(gc);
		NSystemDisplay.setForegroundColor(gc, 0xFF2060C0);
		MicroUIGraphicsContext g = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
		if (g.requestDrawing()) {
			LLUIDisplay.Instance.getUIDrawer(g).fillRectangle(g, 40, 30, 240, 180);
		}
		NSystemDisplay.flushScreen(gc);
		NSystemDisplay.waitFlush();
		File png = new File(args.length > 0 ? args[0] : System.getProperty("example.display.png", "display.png"));
		ImageIO.write((BufferedImage) display.getDisplayedImage().getRAWImage(), "png", png);
		System.out.println("display " + display.getDisplayedImage().getWidth() + "x" + display.getDisplayedImage().getHeight() + " written to " + png);
	}
}
