/*
 * Supplies an engine with no real display: size, colour count, bit depth, contrast and backlight
 * report zero or false, buffered images are never created, and indexed-colour blending is always
 * refused. getInstance lazily builds one shared driver with all three layout flags false.
 */
package com.fenreren.render;

import com.fenreren.graphics.GraphicsContextOps;

import ej.fp.Image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default driver.
 *
 */
public class DummyLcdDriver extends AbstractOffscreenRenderer {
	/**
	 * Enable big endian if true, disable otherwise.
	 *
	 * @param aEmbIsBigEndian big endian
	 * @param aEmbIsMemoryXYLayout memory XY layout
	 * @param aEmbIsByteXYLayout byte XY layout
	 */
	public DummyLcdDriver(boolean aEmbIsBigEndian,
						  boolean aEmbIsMemoryXYLayout,
						  boolean aEmbIsByteXYLayout) {
		super(aEmbIsBigEndian, aEmbIsMemoryXYLayout, aEmbIsByteXYLayout);
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(AtomicInteger aAlphaColorIndex,
			AtomicInteger aSrcColorIndex) {
		// Returning false makes platformPrepareBlending leave both colour arrays unchanged.
		return false;
	}

	@Override
	protected int platformGetNbColors() {
		return 0;
	}

	@Override
	protected byte platformGetLCDFormat() {
		return 0;
	}

	@Override
	protected int getImageDataAlignment() {
		return 1;
	}

	public int getColorIndex(int aRGB) {
		return 0;
	}

	@Override
	public int availableColorToARGBColor(int aColorIndex) {
		// Every colour index maps to ARGB 0, so platformDrawLCDPixel always draws the display
		// colour of 0.
		return 0;
	}

	public Image getImage() {
		return null;
	}

	@Override
	protected int platformGetDrawerIdentifier(byte aFormat) {
		return -1;
	}

	@Override
	public void platformNotifySMicroUIGraphicsContextChanged(GraphicsContextOps aGC) {
		// do nothing here
	}

	@Override
	public boolean hasBacklight() {
		return false;
	}

	@Override
	public int getBacklight() {
		return 0;
	}

	@Override
	public void setBacklight(int aBacklight) {
		// nothing here
	}

	@Override
	protected int platformGetLCDHeight() {
		// A zero height and width also make the graphics buffer memory dimensions zero.
		return 0;
	}

	@Override
	protected Image createBufferedImage(int aWidth, int aHeight, byte aFormat) {
		// A null image makes platformInitNewImage return -1 for every format that needs a buffered
		// image.
		return null;
	}

	@Override
	protected int platformGetLCDWidth() {
		return 0;
	}

	@Override
	public int getNbBitsPerPixel() {
		return 0;
	}

	@Override
	public int getContrast() {
		return 0;
	}

	@Override
	public void setContrast(int aContrast) {
		// nothing here
	}

	@Override
	public boolean isColor() {
		return false;
	}

	@Override
	public boolean isDoubleBuffered() {
		return false;
	}

	/**
	 * Get the static instance.
	 *
	 * @return the static instance.
	 */
	public static DummyLcdDriver getInstance() {
		// The first call builds the driver; later calls return that same object, cast back from
		// Instance.
		if (Instance == null) {
			Instance = new DummyLcdDriver(false, // not big endian
					false,
					false);
		}
		return (DummyLcdDriver) Instance;
	}
}
