package com.fenreren.display.image.registry;

import ej.fp.Image;

/**
 * An image loaded from a resource and kept for the next loads of the same resource: the resource
 * name and a copy of the image object the load filled. As the source of its registry entry, it
 * hands on to the source it replaced.
 */
public class ImageCacheEntry implements FrontPanelImageSource {

	private final String resourceName;
	private final byte[] imageContext;
	private final FrontPanelImageSource previousSource;

	public ImageCacheEntry(String resourceName, byte[] imageContext, FrontPanelImageSource previousSource) {
		this.resourceName = resourceName;
		// The array is cloned, so later writes to the caller's array leave the cached image
		// unchanged.
		this.imageContext = imageContext.clone();
		this.previousSource = previousSource;
	}

	public boolean matches(String resourceName) {
		return this.resourceName.equals(resourceName);
	}

	/**
	 * Copies the cached image object into the given one.
	 */
	public void applyTo(byte[] imageContext) {
		// Copies this entry's length; a shorter target array throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(this.imageContext, 0, imageContext, 0, this.imageContext.length);
	}

	@Override
	public Image getFPImage() {
		// With no previous source this returns null, and ImageRegistry.getSourceImage then falls
		// back to the image drawn into.
		return this.previousSource == null ? null : this.previousSource.getFPImage();
	}
}
