package com.fenreren.display.image.registry;

import ej.fp.Image;

/**
 * One entry of the image registry: the front panel image drawn into, the source its
 * pixels are read from when one is set, and whether all its pixels are opaque.
 */
public class ImageRegistry {

	private final Image image;
	/**
	 * Gives the image drawn into when it changes over time (the display's back buffer).
	 */
	private final FrontPanelImageSource liveImage;
	private FrontPanelImageSource source;
	private boolean fullyOpaque;

	public ImageRegistry(Image image) {
		this(image, null);
	}

	/**
	 * A live entry has no fixed image: every getImage call asks liveImage, so it follows the back
	 * buffer as it changes.
	 */
	public ImageRegistry(FrontPanelImageSource liveImage) {
		this(null, liveImage);
	}

	private ImageRegistry(Image image, FrontPanelImageSource liveImage) {
		this.image = image;
		this.liveImage = liveImage;
	}

	/**
	 * Gets the image drawn into.
	 */
	public Image getImage() {
		// A live source takes precedence, and its getFPImage may return null; then both this and
		// getSourceImage give null.
		return this.liveImage == null ? this.image : this.liveImage.getFPImage();
	}

	/**
	 * Gets the image at the given index: 0 is the image drawn into, any other the image read from.
	 */
	public Image getImage(int index) {
		return index == 0 ? getImage() : getSourceImage();
	}

	/**
	 * Gets the image the pixels are read from: the source's image, or the image drawn into when
	 * no source gives one.
	 */
	public Image getSourceImage() {
		// A source that is set but has no image (such as an ImageCacheEntry with no previous
		// source) falls back to the image drawn into.
		Image sourceImage = this.source == null ? null : this.source.getFPImage();
		return sourceImage == null ? getImage() : sourceImage;
	}

	public FrontPanelImageSource getSource() {
		return this.source;
	}

	public void setSource(FrontPanelImageSource source) {
		this.source = source;
	}

	public boolean isFullyOpaque() {
		return this.fullyOpaque;
	}

	/**
	 * This is one way only; nothing here clears the flag again.
	 */
	public void setFullyOpaque() {
		this.fullyOpaque = true;
	}
}
