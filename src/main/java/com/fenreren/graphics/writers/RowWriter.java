/*
 * Draws each span by passing length, row and x unchanged to PixelOps.drawRow.
 */
package com.fenreren.graphics.writers;

class RowWriter extends PixelWriter {
	@Override
	public void drawSpan(int length, int row, int x) {
		PixelOps.drawRow(length, row, x);
	}
}
