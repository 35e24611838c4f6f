/*
 * Drives the simulated display for the MicroUI renderer: it reads pixel format, bpp and alignment
 * from system properties, exposes the front-panel display widget's buffers, backlight and
 * contrast, registers drawers found through ServiceLoader, and builds buffered images through
 * registered providers. A four-value state tracks the back buffer: flush moves a drawn buffer to
 * the front and marks a flush pending, waitFlush completes it, and prepareDrawing, requestReading
 * and readInFrontBuffer consult that state first. When tracing is on it logs flush, flush-done and
 * clip events and saves each traced flush as a PNG for the Flush Visualizer.
 */
package com.fenreren.microbsp.microui;

import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.GraphicsContextState;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.visualizer.FlushVisualizer;
import com.fenreren.display.image.ImageRegistryTable;
import com.fenreren.display.image.PixelSink;
import com.fenreren.render.AbstractOffscreenRenderer;
import com.fenreren.microbsp.microui.natives.DisplaySystemWrapper;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microbsp.microui.natives.SMicroUIGraphicsContextWrapper;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.microui.Log;
import ej.microui.display.BufferedImageProvider;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIDisplayImpl;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIDrawing;
import ej.microui.display.UIFontDrawing;
import ej.microui.display.UIImageDrawing;
import ej.trace.Tracer;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class LcdDisplayExtended extends AbstractOffscreenRenderer {

	/**
	 * Enables the recording of the drawings (system property
	 * "trace.mock.enabled").
	 */
	public static final boolean MOCK_TRACE_ENABLED = Boolean.getBoolean("trace.mock.enabled");

	// Buffer states
	/** The front buffer is being flushed. */
	private static final int STATE_FLUSH_PENDING = 0;

	/** The current back buffer is ready. */
	private static final int STATE_READY = 1;
	/** The current back buffer is being drawn. */
	private static final int STATE_DRAWING = 2;
	/** Waiting for the next buffer to draw. */
	private static final int STATE_WAITING = 3;

	// Front Panel display widget
	public final LLUIDisplayImpl displayWidget;

	/**
	 * Buffer returned by the widget's initialize call; it fixes the reported LCD width and height.
	 */
	private final Image drawingBuffer;

	/**
	 * Folder named "flush" beside the visualizer HTML page, where each traced flush is saved as
	 * flush-N.png.
	 */
	private final File flushDirectory;

	private Image backBuffer; // The buffer currently being drawn
	private Image frontBuffer; // The buffer being flushed

	/**
	 * Set in platformInitialize from the display sprite header; the color conversion methods need
	 * that call to have reached it first.
	 */
	private PixelSink colorConverter;

	/**
	 * True while the display clip is non-empty and no drawing region has been opened for it;
	 * cleared only once prepareDrawing runs with willDraw true.
	 */
	private boolean drawingRegionNeeded;

	/**
	 * Whether the current flush was logged, which decides if its image is saved when the flush
	 * ends.
	 */
	private boolean flushTraced;
	/**
	 * Number carried by flush events; it starts at -1 so the initialization flush is logged as 0.
	 */
	private int flushCount;

	/**
	 * Holds one of the STATE_ values; flush and readInFrontBuffer compare it by order, so the
	 * numbering must keep FLUSH_PENDING < READY < DRAWING < WAITING.
	 */
	private int state; // Current buffers' state

	public LcdDisplayExtended(boolean useMonochrome) {
		super( //
				useMonochrome, //
				Properties.get(Properties.DISPLAY_MEM_LAYOUT_PROPERTY, true), //
				Properties.get(Properties.DISPLAY_BYTE_LAYOUT_PROPERTY, true) //
		);

		this.displayWidget = (LLUIDisplayImpl) Device.getDevice().getWidget(LLUIDisplayImpl.class);

		// Allocate the front and back buffers
		this.drawingBuffer = this.displayWidget.initialize();
		// Both references start on the same widget buffer in the READY state, so flush returns
		// early until a drawing has been prepared.
		this.backBuffer = this.displayWidget.getCurrentBackBuffer();
		this.frontBuffer = this.displayWidget.getCurrentBackBuffer();
		this.state = STATE_READY;

		// Flush Visualizer
		final File htmlFile = getFlushVisualizerFile();
		// With output directory "out", images go to out/MicroUIFlushVisualizer/flush and the page
		// is out/MicroUIFlushVisualizer/MicroUIFlushVisualizer.html.
		this.flushDirectory = new File(htmlFile.getParentFile(), "flush");
		// Replaces the event recorder's shared listener so recorded events go to the Flush
		// Visualizer.
		FrontPanelEventRecorder.setListener(new FlushVisualizer(this.flushDirectory, htmlFile));

		// Flush Visualizer action-buttons (record, open visualizer)
		addFlushVisualizerButtons();
	}

	// Add Flush Visualizer buttons on the virtual device toolbar
	private void addFlushVisualizerButtons() {
        // A toolbar lookup that finds another component type throws ClassCastException, caught
        // below; the display keeps working without the buttons.
        try {
            final JToolBar toolbar = getToolBar();
            toolbar.addSeparator();
            toolbar.add(createRecordButton());
            toolbar.add(createFlushVisualizerAction());
        }catch (ClassCastException e){
            System.err.println("Invalid class cast when creating the 'Flush Visualizer' buttons: "+e.getLocalizedMessage());
        }
	}

	// Add a toggle button to start / stop trace recording
	private Component createRecordButton() {
		Action recordAction = new AbstractAction(null, loadIcon("record.png")) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// "SwingSelectedKey" is the value of Action.SELECTED_KEY, which the toggle button
				// keeps in step with its pressed state.
				Object selected = getValue("SwingSelectedKey"); //$NON-NLS-1$
				if ((boolean) selected) {
					Tracer.startTrace();
				} else {
					Tracer.stopTrace();
				}
			}
		};
		
		recordAction.putValue("SwingSelectedKey", Tracer.isTraceStarted()); //$NON-NLS-1$
		recordAction.putValue(Action.SHORT_DESCRIPTION, "Record the drawings"); //$NON-NLS-1$
		recordAction.setEnabled(MOCK_TRACE_ENABLED);

		JToggleButton recordButton = new JToggleButton(recordAction);
		recordButton.setFocusable(false);
		recordButton.setIcon(loadIcon("record.png")); //$NON-NLS-1$
		return recordButton;
	}

	// Add a button starting a web browser that will display
	// the Flush Visualizer page
	private Action createFlushVisualizerAction() {
		Action flushVisualizerAction = new AbstractAction("Flush visualizer", loadIcon("monitoring.png")) { //$NON-NLS-1$  //$NON-NLS-2$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Check if the BROWSE action is supported
				if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					return;
				}
				URI fileUri = getFlushVisualizerFile().toURI();
				try {
					Desktop.getDesktop().browse(fileUri);
				} catch (IOException ioException) {
					System.err.println("Could not open the flush visualizer at " + fileUri + ": "
							+ ioException.getLocalizedMessage());
				}
			}
		};

		flushVisualizerAction.putValue(Action.SHORT_DESCRIPTION, "Open the Flush Visualizer"); //$NON-NLS-1$
		// Enabled only when mock tracing is on and the desktop can open a browser; the handler
		// repeats the browser check before use.
		flushVisualizerAction.setEnabled(MOCK_TRACE_ENABLED && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		return flushVisualizerAction;
	}

	// Utility method to load graphic resources
	private ImageIcon loadIcon(String name) {
		return new ImageIcon(getClass().getClassLoader().getResource(name));
	}

	// Return the toolbar of the virtual device. It relies on the virtual device
	// internal component hierarchy.
	private JToolBar getToolBar() {

		// Walks up two parents from the device widget and takes the second child, which must be
		// the toolbar; any other layout throws ClassCastException, caught by the caller.
		return ((JToolBar) ((Component) FrontPanel.getFrontPanel().getDeviceWidget()).getParent()//
				.getParent()//
				.getComponent(1));
	}

	@Override
	public boolean platformInitialize(SpriteHeader header) {
		if (!super.platformInitialize(header)) {
			return false;
		}

		this.colorConverter = ImageRegistryTable.createPixelSink(this, SpriteHeader.getIndex(header), SpriteHeader.getKind(header), -1);

		registerDrawers();

		// Initialization is traced on first flush
		this.flushCount = -1;
		// Tracing is forced on just long enough to log this flush as number 0, then restored to
		// its earlier state.
		boolean traceStarted = Tracer.isTraceStarted();
		Tracer.startTrace();
		recordFlush();
		if (!traceStarted) {
			Tracer.stopTrace();
		}

		return true;
	}

	@Override
	public byte platformGetLCDFormat() {
		return (byte) Properties.get(Properties.DISPLAY_FORMAT, 0);
	}

	@Override
	protected int getImageDataAlignment() {
		int imageAlignment = Properties.get(Properties.DISPLAY_ALIGNMENT_PROPERTY, 1);
		// A missing, zero or negative alignment becomes 1; for example "0" gives 1 and "0x4" gives
		// 4.
		return imageAlignment > 0 ? imageAlignment : 1;
	}

	public void flush() {
		// Nothing has been drawn since the last flush while the state is FLUSH_PENDING or READY,
		// so the call is ignored.
		if (this.state <= STATE_READY) {
			return;
		}
		this.frontBuffer = this.backBuffer;
		// Logged before the widget flushes, so the event's count matches the PNG saved when this
		// flush ends.
		this.flushTraced = recordFlush();
		this.displayWidget.flush();
		this.state = STATE_FLUSH_PENDING;
		updateDrawingRegionNeeded();

		// Wait for the end of the flush in a separate thread
		if (MOCK_TRACE_ENABLED) {
			// In mock-trace mode the flush is finished on a background thread so the done event
			// and PNG follow promptly; otherwise it finishes on the next waitFlush from
			// prepareDrawing or requestReading.
			new Thread() {
				@Override
				public void run() {
					waitFlush();
				}
			}.start();
		}
	}

	private void saveDisplayedImage() {
		if (this.flushTraced) {

			// Locks the widget so its displayed image is not swapped while it is encoded; the raw
			// image must be a BufferedImage for ImageIO.
			synchronized (this.displayWidget) {
				// save the image
				Image image = this.displayWidget.getDisplayedImage();
				String imageName = "flush-" + this.flushCount;
				File imageFile = new File(this.flushDirectory, imageName + ".png");

				try {
					ImageIO.write((BufferedImage) image.getRAWImage(), "png", imageFile); //$NON-NLS-1$
				} catch (IOException e) {
					System.err.println("Unable to image " + imageName + imageFile);
				}
			}

		}

	}

	private void endFlush() {
		recordFlushDone();
		saveDisplayedImage();
	}

	/**
	 * Synchronized so the background flush thread and drawing requests cannot both complete the
	 * same flush.
	 */
	public synchronized void waitFlush() {
		// A pending flush blocks until the widget finishes, then logs the done event, saves the
		// image and returns to READY. A buffer in DRAWING moves to WAITING, so a second prepare
		// does not fetch a new back buffer.
		switch (this.state) {
		case STATE_FLUSH_PENDING:
			this.displayWidget.waitFlush();
			endFlush();
			this.state = STATE_READY;
			break;

		case STATE_WAITING:
		case STATE_READY:
			break;
		case STATE_DRAWING:
			this.state = STATE_WAITING;
			break;
		default:
			throw new RuntimeException();
		}
	}

	// Returns the HTML page of the Flush Visualizer
	static File getFlushVisualizerFile() {
		return new File( //
				Paths.get(System.getProperty("application.output.dir"), "MicroUIFlushVisualizer").toFile(), "MicroUIFlushVisualizer.html");
	}

	/**
	 * Event 16 is the id MicroUIEventRecorder.isFlushEvent matches; it carries the count and a
	 * region from 0,0 spanning the display's width and height.
	 */
	private boolean recordFlush() {
		if (Tracer.isTraceStarted()) {
			// flush event
			Log.recordEvent(16, ++this.flushCount, SpriteHeader.getIndexCopy(displayGC),
					0, 0, SpriteHeader.getWidth(displayGC), SpriteHeader.getHeight(displayGC));
			return true;
		}
		return false;
	}

	/**
	 * Event 17, matched by isFlushDoneEvent, reuses the count of the flush it ends.
	 */
	private void recordFlushDone() {
		if (Tracer.isTraceStarted()) {
			// flush done event
			Log.recordEvent(17, this.flushCount, SpriteHeader.getIndexCopy(displayGC));
		}
	}

	public boolean notifyDrawingRegion() {
		return prepareDrawing(false);
	}

	public boolean requestDrawing() {
		return prepareDrawing(true);
	}

	/**
	 * With willDraw false the region is only reported to the widget and stays pending; true also
	 * clears the need, so later calls report nothing until the clip changes or a flush happens.
	 */
	private boolean prepareDrawing(boolean willDraw) {
		waitFlush();
		if (this.drawingRegionNeeded) {
			// the front buffer must be swaped: the back buffer is the next to be
			// drawn.
			if (STATE_READY == this.state) {
				this.state = STATE_DRAWING;
			}

			int x1 = GraphicsContextOps.getClipX1(displayGC);
			int y1 = GraphicsContextOps.getClipY1(displayGC);
			int x2 = GraphicsContextOps.getClipX2(displayGC);
			int y2 = GraphicsContextOps.getClipY2(displayGC);
			this.displayWidget.newDrawingRegion(x1, y1, x2, y2, willDraw);

			if (STATE_DRAWING == this.state) {
				// retrieve the new back buffer.
				this.backBuffer = this.displayWidget.getCurrentBackBuffer();
			}

			if (willDraw) {
				this.drawingRegionNeeded = false;
			}
		}
		return true;
	}

	public boolean requestReading() {
		waitFlush();
		return true;
	}

	public Image getBackBuffer() {
		return this.backBuffer;
	}

	public boolean readInFrontBuffer() {
		// From READY the back buffer is refreshed from the widget; in WAITING the answer is false,
		// in other states true.
		if (STATE_READY == this.state) {
			this.backBuffer = this.displayWidget.getCurrentBackBuffer();
		}
		if (this.state >= STATE_WAITING) {
			return false;
		}
		return true;
	}

	public Image getFrontBuffer() {
		return this.frontBuffer;
	}

	private void updateDrawingRegionNeeded() {
		this.drawingRegionNeeded = !GraphicsContextState.isClipEmpty(displayGC);
	}

	/**
	 * Logs event 66, matched by isClipEvent, turning inclusive bounds into a size: a clip from x
	 * 10 to 19 gives width 10.
	 */
	public void notifyNewClip(SMicroUIGraphicsContextWrapper gc) {
		if (gc.isLCD()) {
			updateDrawingRegionNeeded();
		}
		// set clip event
		Log.recordEvent(66, gc.getLogIdentifier(), gc.getClipX1(), gc.getClipY1(),
				gc.getClipX2() - gc.getClipX1() + 1, gc.getClipY2() - gc.getClipY1() + 1);
	}

	@Override
	public int platformGetLCDWidth() {
		return this.drawingBuffer.getWidth();
	}

	@Override
	public int platformGetLCDHeight() {
		return this.drawingBuffer.getHeight();
	}

	public Image getDrawingBuffer() {
		return this.drawingBuffer;
	}

	@Override
	public int getNbBitsPerPixel() {
		return Properties.get(Properties.DISPLAY_BPP, 32);
	}

	@Override
	public int availableColorToARGBColor(int availableColor) {
		return this.colorConverter.toArgb(availableColor);
	}

	public int convertARGBColorToDisplayColor(int argbColor) {
		return this.colorConverter.fromArgb(argbColor);
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(AtomicInteger bpp, AtomicInteger color) {
		return this.colorConverter.prepareBlendingOfIndexedColors(bpp, color);
	}

	@Override
	public boolean hasBacklight() {
		return this.displayWidget.hasBacklight();
	}

	@Override
	public int getBacklight() {
		return this.displayWidget.getBacklight();
	}

	@Override
	public void setBacklight(int percentValue) {
		this.displayWidget.setBacklight(percentValue);
	}

	@Override
	public int getContrast() {
		return this.displayWidget.getContrast();
	}

	@Override
	public void setContrast(int percentValue) {
		this.displayWidget.setContrast(percentValue);
	}

	@Override
	public boolean isDoubleBuffered() {
		return displayWidget.isDoubleBuffered();
	}

	@Override
	public boolean isColor() {
		// Format 0 defers to the widget; 13 to 15 are reported as monochrome, 2 to 6 as color, and
		// any other value throws.
		switch (platformGetLCDFormat()) {
		case 13:
		case 14:
		case 15:
			return false;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return true;
		case 0:
			return this.displayWidget.isColor();
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public int platformGetNbColors() {
		// For example format 4 gives 1 << 16 = 65536 colors and format 15 gives 2; format 0 asks
		// the widget.
		switch (platformGetLCDFormat()) {
		case 13:
			return 16;
		case 14:
			return 4;
		case 15:
			return 2;
		case 2:
		case 3:
			return (1 << 24);
		case 4:
			return (1 << 16);
		case 5:
			return (1 << 15);
		case 6:
			return (1 << 12);
		case 0:
			return this.displayWidget.getNumberOfColors();
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Each of the four drawer kinds is looked up through ServiceLoader with this class's loader; a
	 * failure in one provider or one lookup is swallowed so the rest still register.
	 */
	private void registerDrawers() {
		// register MicroUI BufferedImageProviders
		try {
			Iterable<BufferedImageProvider> bufferedImageProviders = ServiceLoader.load(BufferedImageProvider.class,
					LcdDisplayExtended.class.getClassLoader());
			for (BufferedImageProvider provider : bufferedImageProviders) {
				try {
					LLUIDisplay.Instance.registerBufferedImageProvider(provider);
				} catch (Throwable e2) {
					// ignore
				}
			}
		} catch (Throwable e1) {
			// ignore
		}

		// register MicroUI UIDrawing
		try {
			Iterable<UIDrawing> uiDrawingImplementations = ServiceLoader.load(UIDrawing.class,
					LcdDisplayExtended.class.getClassLoader());
			for (UIDrawing uiDrawing : uiDrawingImplementations) {
				try {
					LLUIDisplay.Instance.registerUIDrawer(uiDrawing);
				} catch (Throwable e2) {
					// ignore
				}
			}
		} catch (Throwable e1) {
			// ignore
		}

		// register MicroUI UIImageDrawing
		try {
			Iterable<UIImageDrawing> uiImageDrawing = ServiceLoader.load(UIImageDrawing.class,
					LcdDisplayExtended.class.getClassLoader());
			for (UIImageDrawing drawer : uiImageDrawing) {
				try {
					LLUIDisplay.Instance.registerUIImageDrawer(drawer);
				} catch (Throwable e2) {
					// ignore
				}
			}
		} catch (Throwable e1) {
			// ignore
		}

		// register MicroUI UIFontDrawing
		try {
			Iterable<UIFontDrawing> uiFontDrawings = ServiceLoader.load(UIFontDrawing.class,
					LcdDisplayExtended.class.getClassLoader());
			for (UIFontDrawing uiFontDrawing : uiFontDrawings) {
				try {
					LLUIDisplay.Instance.registerUIFontDrawer(uiFontDrawing);
				} catch (Throwable e2) {
					// ignore
				}
			}
		} catch (Throwable e1) {
			// ignore
		}
	}

	@Override
	protected int platformGetDrawerIdentifier(byte format) {
		int drawerId;

		// The display's own format maps to drawer 0; another format gets its registered drawer's
		// format ordinal masked to 0..255, or -1 when no drawer handles it.
		if (format == this.getFormat()) {
			drawerId = 0;
		} else {
			MicroUIImageFormat microUIFormat = ImageRegistryTable.toMicroUIImageFormat(format);
			// Requires LLUIDisplay.Instance to be a DisplaySystemWrapper in order to reach
			// getRegisteredUIDrawer.
			final DisplaySystemWrapper instance = (DisplaySystemWrapper) LLUIDisplay.Instance;
			UIDrawing uiDrawer = instance.getRegisteredUIDrawer(microUIFormat);
			if (uiDrawer != null) {
				drawerId = 0xff & uiDrawer.handledFormat().ordinal();
			} else {
				drawerId = -1;
			}
		}

		return drawerId;
	}

	@Override
	public void platformNotifySMicroUIGraphicsContextChanged(GraphicsContextOps context) {
		NSystemDisplay.notifySMicroUIGraphicsContextChanged(context);
	}

	@Override
	protected Image createBufferedImage(int width, int height, byte format) {
		MicroUIImageFormat microUIFormat = ImageRegistryTable.toMicroUIImageFormat(format);
		BufferedImageProvider bufferedImageProvider = LLUIDisplay.Instance
				.getBufferedImageProvider(microUIFormat);
		// Returns null when no provider handles the format or the provider yields no image;
		// otherwise the raw object is wrapped in a CustomBufferedImage.
		if (bufferedImageProvider != null) {

			Object rawImage = bufferedImageProvider.newBufferedImage(width, height);

			if (rawImage == null) {
				return null;
			}

			return new CustomBufferedImage(width, height, microUIFormat, rawImage);
		}

		return null;
	}

}
