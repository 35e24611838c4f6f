/*
 * Stand-in for the simulator host: its image over a java.awt.image.BufferedImage. Pixels are
 * written as they are given, with no blending.
 */
package ej.fp;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class BufferedImageAdapter implements Image {

	private final BufferedImage image;

	public BufferedImageAdapter(int width, int height) {
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	public BufferedImageAdapter(BufferedImage image) {
		this.image = image;
	}

	@Override
	public int getWidth() {
		return this.image.getWidth();
	}

	@Override
	public int getHeight() {
		return this.image.getHeight();
	}

	@Override
	public Object getRAWImage() {
		return this.image;
	}

	@Override
	public int readPixel(int x, int y) {
		return this.image.getRGB(x, y);
	}

	@Override
	public void getPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		this.image.getRGB(x, y, width, height, rgbData, offset, scanlength);
	}

	@Override
	public void drawPixel(int x, int y, int pixel) {
		if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
			this.image.setRGB(x, y, pixel);
		}
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int rgbColor) {
		int dx = Math.abs(x2 - x1);
		int dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1;
		int sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			drawPixel(x1, y1, rgbColor);
			if (x1 == x2 && y1 == y2) {
				return;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height, int rgbColor) {
		for (int j = y; j < y + height; j++) {
			for (int i = x; i < x + width; i++) {
				drawPixel(i, j, rgbColor);
			}
		}
	}

	@Override
	public void drawImage(Image source, int xDest, int yDest, int xSrc, int ySrc, int width, int height,
			int frameIndex, int applyFilter) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				drawPixel(xDest + i, yDest + j, source.readPixel(xSrc + i, ySrc + j));
			}
		}
	}

	@Override
	public void crop(Image source) {
		Graphics2D g = this.image.createGraphics();
		g.setComposite(java.awt.AlphaComposite.Src);
		g.drawImage((BufferedImage) source.getRAWImage(), 0, 0, null);
		g.dispose();
	}

	@Override
	public void setPixels(int[] rgbData) {
		setPixels(rgbData, 0, getWidth(), 0, 0, getWidth(), getHeight());
	}

	@Override
	public void setPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		this.image.setRGB(x, y, width, height, rgbData, offset, scanlength);
	}

	@Override
	public void dispose() {
		this.image.flush();
	}
}
