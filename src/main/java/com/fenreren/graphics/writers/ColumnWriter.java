/*
 * Draws each span by passing length, row and x unchanged to PixelOps.drawColumn.
 */
package com.fenreren.graphics.writers;

class ColumnWriter extends PixelWriter {
	@Override
	public void drawSpan(int length, int row, int x) {
		PixelOps.drawColumn(length, row, x);
	}
}
