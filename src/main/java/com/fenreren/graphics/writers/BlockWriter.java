/*
 * Draws each span by passing length, row and x unchanged to PixelOps.drawBlock.
 */
package com.fenreren.graphics.writers;

class BlockWriter extends PixelWriter {

  @Override
  public void drawSpan(int length, int row, int x) {
    PixelOps.drawBlock(length, row, x);

  }

}
