/*
 * Draws each span by passing length, row and x unchanged to PixelOps.drawSpan.
 */
package com.fenreren.graphics.writers;

class SpanWriter extends PixelWriter {
	@Override
	public void drawSpan(int length, int row, int x) {
		PixelOps.drawSpan(length, row, x);
	}
}
