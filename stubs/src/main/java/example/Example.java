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

import ej.drawing.DrawingPainterNatives;
import ej.fp.Device;
import ej.fp.widget.Display;
import ej.fp.widget.Led;
import ej.microui.Log;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.UIDrawing;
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
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.png", "true");
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.bmpm", "true");
		System.setProperty("frontpanel.display.hardwareImageDecoders.list", "gif");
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
		// an off-screen image, drawn to the display as it is, flipped, rotated and scaled
		byte[] image = new byte[GraphicsContextOps.SIZE];
		NSystemDisplay.openOffScreen(40, 30, image, (byte) 4);
		int[] colors = { 0xFFFFC000, 0xFFC02020, 0xFFFFFFFF };
		for (int i = 0; i < 3; i++) {
			NSystemDisplay.setForegroundColor(image, colors[i]);
			MicroUIGraphicsContext ig = LLUIDisplay.Instance.mapMicroUIGraphicsContext(image);
			LLUIDisplay.Instance.getUIDrawer(ig).fillRectangle(ig, i * 10, i * 10, 40 - i * 20, 10);
		}
		DrawingPainterNatives.drawFlippedImage(gc, image, 60, 50, 0, 0, 40, 30, 0, 0xFF);
		DrawingPainterNatives.drawFlippedImage(gc, image, 120, 50, 0, 0, 40, 30, 7, 0xFF);
		DrawingPainterNatives.drawRotatedImageBilinear(gc, image, 190, 50, 210, 65, 30, 0xFF);
		DrawingPainterNatives.drawScaledImageNearestNeighbor(gc, image, 60, 120, 2, 1.5f, 0xC0);
		// text: load the font resource, make the application's font object (format 0, font index at +4) and draw a line
		byte[] fontContext = new byte[16];
		NSystemDisplay.addInternalFont("/example.fnt\0".getBytes(), 13, fontContext);
		byte[] font = new byte[8];
		System.arraycopy(fontContext, 0, font, 4, 4);
		NSystemDisplay.setForegroundColor(gc, 0xFFFFFF);
		g = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
		if (g.requestDrawing()) {
			LLUIDisplay.Instance.getUIDrawer(g).drawString(g, "Hello, fonts and text!".toCharArray(), LLUIDisplay.Instance.mapMicroUIFont(font), 60, 92);
		}
		// shapes: outlines and fills through the drawer, thick and faded shapes, polygons
		NSystemDisplay.setForegroundColor(gc, 0xFFFFE040);
		g = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
		if (g.requestDrawing()) {
			UIDrawing drawer = LLUIDisplay.Instance.getUIDrawer(g);
			drawer.drawLine(g, 150, 135, 190, 150);
			drawer.drawRoundedRectangle(g, 150, 155, 40, 25, 12, 12);
			drawer.fillCircle(g, 215, 145, 21);
			drawer.drawEllipse(g, 255, 145, 36, 20);
			drawer.fillEllipseArc(g, 215, 185, 30, 30, 30, 270);
		}
		DrawingPainterNatives.drawThickFadedLine(gc, 150, 195, 190, 205, 4, 2, 1, 2);
		DrawingPainterNatives.drawThickFadedCircleArc(gc, 255, 185, 31, 0, 225, 3, 1, 1, 2);
		DrawingPainterNatives.drawThickCircle(gc, 255, 185, 13, 2);
		NSystemDisplay.fillPolygon(gc, new int[] { 20, 212, 38, 236, 2, 236 }, 6, new byte[64]);
		NSystemDisplay.drawPolygon(gc, new int[] { 290, 40, 315, 60, 300, 60, 310, 90, 285, 90 }, 10);
		// images: a raw image (through the cache), then PNG and BMP (software decoders) and GIF (host)
		String[] images = { "/example.raw", "/example.png", "/example.bmp", "/example.gif" };
		for (int i = 0; i < images.length; i++) {
			byte[] loaded = new byte[GraphicsContextOps.SIZE];
			int result = NSystemDisplay.loadImageFromPath(images[i].getBytes(), images[i].length(), i > 0, false, false, NSystemDisplay.IMAGE_INTERNAL, loaded);
			System.out.println("image " + images[i] + ": " + result);
			DrawingPainterNatives.drawFlippedImage(gc, loaded, 60 + i * 30, 3, 0, 0, 24, 24, 0, 0xFF);
		}
		NSystemDisplay.flushScreen(gc);
		NSystemDisplay.waitFlush();
		File png = new File(args.length > 0 ? args[0] : System.getProperty("example.display.png", "display.png"));
		ImageIO.write((BufferedImage) display.getDisplayedImage().getRAWImage(), "png", png);
		System.out.println("display " + display.getDisplayedImage().getWidth() + "x" + display.getDisplayedImage().getHeight() + " written to " + png);
	}
}
