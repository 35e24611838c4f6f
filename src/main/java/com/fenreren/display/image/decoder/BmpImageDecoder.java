/*
 * Decodes an uncompressed one-bit-per-pixel BMP buffer into an off-screen sprite. canDecode checks
 * the buffer size, the signature, the bit count and the compression fields of the header. decode
 * then reads width, height and pixel data offset from the header and, when both sizes are
 * positive, rejects a buffer too short for all lines. After openOffScreen succeeds, it writes each
 * pixel through the platform image utilities between prepare and fully-opaque calls.
 */
package com.fenreren.display.image.decoder;

import runtime.memory.NativeBuffer;
import core.memory.ImageUtilsStruct;

import com.fenreren.graphics.PixelBits;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.display.image.OffScreenDecoder;

/**
 * Decoder for Windows .BMP images with 1 bit per pixel (black and white).
 */
 public class BmpImageDecoder extends OffScreenDecoder {
  /**
   * 0x22 bytes reach the end of the compression field at 0x1E–0x21, so canDecode never reads past
   * the size it has checked.
   */
  private static final int headerSize = 0x22;

  @Override
  public boolean canDecode(NativeBuffer srcBuffer, int buffersize) {
    return (buffersize >= headerSize
        // header signature
        && NativeBuffer.byteAt(srcBuffer, 0) == 'B' && NativeBuffer.byteAt(srcBuffer, 1) == 'M'
        // 1 bit per pixel
        && NativeBuffer.byteAt(srcBuffer, 0x1C) == 1 && NativeBuffer.byteAt(srcBuffer, 0x1D) == 0
        // no compression
        && NativeBuffer.byteAt(srcBuffer, 0x1E) == 0 && NativeBuffer.byteAt(srcBuffer, 0x1F) == 0
        && NativeBuffer.byteAt(srcBuffer, 0x20) == 0 && NativeBuffer.byteAt(srcBuffer, 0x21) == 0);
  }


  @Override
  public byte getDefaultFormat() {
    return 15;
  }

  private int readWidth(NativeBuffer srcBuffer, int buffersize) {
    return PixelBits.readInt(srcBuffer, 18, true);
  }

  private int readHeight(NativeBuffer srcBuffer, int buffersize) {
    return PixelBits.readInt(srcBuffer, 22, true);
  }

  /**
   * offset of the pixel data bytes, which the file header gives at offset 10.
   */
  private int readPixelDataOffset(NativeBuffer srcBuffer, int buffersize) {
    return PixelBits.readInt(srcBuffer, 10, true);
  }

  @Override
  public int decode(NativeBuffer srcBuffer, int buffersize, byte format, SpriteHeader sprite) {

    int w = readWidth(srcBuffer, buffersize);
    int h = readHeight(srcBuffer, buffersize);
    int pixelDataOffset = readPixelDataOffset(srcBuffer, buffersize);
    // With a zero or negative size the length check is skipped and openOffScreen decides.
    if (w > 0 && h > 0) {
      // each line is stored as whole 32-bit words
      long wordsPerLine = ((long) w + 31) / 32;
      // Long arithmetic keeps a huge width times height from wrapping to a small value that would
      // pass the check.
      long requiredSize = pixelDataOffset + wordsPerLine * 4 * h;
      if (requiredSize > buffersize) {
        return -1;
      }
    }
    // A negative result is returned as is and no pixel is written.
    int offscreen = openOffScreen(w, h, format, sprite);
    if (offscreen >= 0) {
      int position = pixelDataOffset;
      // x starts one below zero because each set pre-increments it, so the first pixel lands at 0
      // and the line ends when x reaches w - 1.
      final int x0 = -1;
      final int x1 = w - 1;
      final int y0 = h;
      ImageUtilsStruct struct = getPlatform().platformImageUtilsGetStruct();

      // begin
      getPlatform().platformImageUtilsPrepareSet(struct, sprite);

      // The first stored line goes to row h - 1 and later lines move upward.
      for (int y = y0; --y >= 0;) {
        int x = x0;
        for (int remainingPixelsNumber = w; x < x1;) {
          int quartetPixelValues;
          quartetPixelValues = PixelBits.readInt(srcBuffer, position, false);
          remainingPixelsNumber -= 32;
          // the last word of a line may hold fewer pixels than 32
          int next = remainingPixelsNumber >= 0 ? 0 : -remainingPixelsNumber;
          // Bit 31 of the word is the leftmost pixel; a set bit is written white and a clear bit
          // opaque black.
          for (int k = 32; --k >= next;) {
            int bit = (quartetPixelValues >>> k) & 1;
            if (bit != 0) {
              getPlatform().platformImageUtilsSet(struct, 0xFFFFFFFF, (++x), y);
            } else {
              getPlatform().platformImageUtilsSet(struct, 0xFF000000, (++x), y);
            }
          }
          // Whole words are consumed, so the unused low bits of a line's last word are skipped
          // with it.
          position = position + 4;
        }
      }
      // end
      getPlatform().platformSetFullyOpaque(sprite);
    }
    return offscreen;
  }
}
