/*
 * Stand-in for the simulator host: the display widget of the device. It has two buffers: the
 * application draws in the back buffer while the other one is displayed; a flush makes the back
 * buffer the displayed one, in a thread of its own, and the other buffer the next back buffer.
 */
package ej.fp.widget;

import ej.fp.BufferedImageAdapter;
import ej.fp.Image;
import ej.microui.display.LLUIDisplayImpl;

public class Display implements LLUIDisplayImpl {

	private final int width;
	private final int height;

	private Image backBuffer;
	private Image displayedImage;
	private boolean flushing;
	/**
	 * True from a flush until the back buffer gets the displayed content back.
	 */
	private boolean backBufferOutdated;

	private int backlight = BACKLIGHT_MAX;
	private int contrast = CONTRAST_MAX / 2;

	public Display(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public synchronized Image initialize() {
		this.backBuffer = new BufferedImageAdapter(this.width, this.height);
		this.displayedImage = new BufferedImageAdapter(this.width, this.height);
		return this.displayedImage;
	}

	@Override
	public synchronized void flush() {
		this.flushing = true;
		new Thread() {
			@Override
			public void run() {
				synchronized (Display.this) {
					Image flushed = Display.this.backBuffer;
					Display.this.backBuffer = Display.this.displayedImage;
					Display.this.displayedImage = flushed;
					Display.this.flushing = false;
					Display.this.backBufferOutdated = true;
					Display.this.notifyAll();
				}
			}
		}.start();
	}

	@Override
	public synchronized void waitFlush() {
		while (this.flushing) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * After a flush, the new back buffer starts with the displayed content when the previous
	 * content is needed; later regions of the same frame keep what is drawn.
	 */
	@Override
	public synchronized void newDrawingRegion(int x, int y, int width, int height, boolean needsPrevBuffContent) {
		waitFlush();
		if (needsPrevBuffContent && this.backBufferOutdated) {
			this.backBuffer.crop(this.displayedImage);
			this.backBufferOutdated = false;
		}
	}

	@Override
	public synchronized Image getCurrentBackBuffer() {
		return this.backBuffer;
	}

	@Override
	public synchronized Image getDisplayedImage() {
		return this.displayedImage;
	}

	@Override
	public boolean hasBacklight() {
		return true;
	}

	@Override
	public void setBacklight(int backlight) {
		this.backlight = backlight;
	}

	@Override
	public int getBacklight() {
		return this.backlight;
	}

	@Override
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	@Override
	public int getContrast() {
		return this.contrast;
	}
}
