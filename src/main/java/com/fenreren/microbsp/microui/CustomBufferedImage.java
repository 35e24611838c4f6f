/*
 * Wraps an object produced by a MicroUI buffered image provider as a front-panel Image, keeping
 * the width, height and format it was created with. LcdDisplayExtended.createBufferedImage builds
 * one only after the provider returns a non-null raw object. Only the size and raw-object getters
 * return stored state; readPixel answers 0, getTransparentImage answers null, and the drawing,
 * pixel-transfer, crop and dispose methods leave the wrapped object as it is.
 */
package com.fenreren.microbsp.microui;

import ej.fp.Image;
import ej.microui.display.MicroUIImageFormat;

public class CustomBufferedImage implements Image {

    private final int width;
    private final int height;
    private final MicroUIImageFormat format;
    /**
     * Opaque pixel holder from the provider; it is never inspected here, only handed back by
     * getRAWImage, so any drawing must go through code that knows its concrete type.
     */
    private final Object rawImage;

    /**
     * Stores the arguments as given, without checking that the raw object's own size matches width
     * and height.
     */
    public CustomBufferedImage(int width, int height, MicroUIImageFormat format, Object rawImage) {
        super();

        this.width = width;
        this.height = height;
        this.format = format;
        this.rawImage = rawImage;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public Object getRAWImage() {
        return this.rawImage;
    }

    @Override
    public int readPixel(int x, int y) {
        return 0;
    }

    public void getPixels(int[] rgbData) {
    }

    @Override
    public void getPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
    }

    @Override
    public void drawPixel(int x, int y, int pixel) {
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int rgbColor) {
    }

    public void drawRectangle(int x, int y, int width, int height, int rgbColor) {
    }

    @Override
    public void fillRectangle(int x, int y, int width, int height, int rgbColor) {
    }

    public void fillTransparentRectangle(int x, int y, int width, int height, int rgbColor) {
    }

    public void fillOval(int x, int y, int width, int height, int rgbColor) {
    }

    public void drawString(String text, int x, int y, int textOrientation, int rgbColor) {
    }

    @Override
    public void drawImage(Image image, int xDest, int yDest, int xSrc, int ySrc, int width, int height, int frameIndex,
            int applyFilter) {
    }

    public void drawTransparentImage(Image image, byte transparency, int xDest, int yDest, int xSrc, int ySrc, int width,
            int height, int frameIndex, int applyFilter) {
    }

    @Override
    public void crop(Image image) {
    }

    @Override
    public void setPixels(int[] rgbData) {
    }

    @Override
    public void setPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
    }

    public void setTransparentMode(boolean isTransparentModeOn) {
    }

    public Image getTransparentImage(byte transparency) {
        return null;
    }

    @Override
    public void dispose() {
    }

}
