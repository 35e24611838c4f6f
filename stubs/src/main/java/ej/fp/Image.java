/*
 * Stand-in for the simulator host: an image of the host, read and drawn in ARGB colors.
 */
package ej.fp;

public interface Image {

	int getWidth();

	int getHeight();

	/**
	 * The host's own image object behind this image.
	 */
	Object getRAWImage();

	int readPixel(int x, int y);

	void getPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);

	void drawPixel(int x, int y, int pixel);

	void drawLine(int x1, int y1, int x2, int y2, int rgbColor);

	void fillRectangle(int x, int y, int width, int height, int rgbColor);

	void drawImage(Image image, int xDest, int yDest, int xSrc, int ySrc, int width, int height, int frameIndex,
			int applyFilter);

	/**
	 * Replaces the content of this image by the given one's.
	 */
	void crop(Image image);

	void setPixels(int[] rgbData);

	void setPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);

	void dispose();
}
