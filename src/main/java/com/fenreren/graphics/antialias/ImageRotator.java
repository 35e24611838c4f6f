/*
 * Draws an image into a four-cornered destination by copying it one pixel at a time. The corners
 * arrive as eight ints, an x and then a y for each corner. copyRotatedBlock accepts only shapes
 * where two opposite sides are both vertical or both horizontal, and picks the axis and the corner
 * pairing for copySlantedRows. copySlantedRows walks one destination line per step between those
 * sides, tracking both slanted edges in 20-bit fixed point. For every pixel that lies inside the
 * clip, it scales the line and row indices to the image's width and height to choose a source
 * pixel.
 */
package com.fenreren.graphics.antialias;

import core.memory.ImageUtilsStruct;
import runtime.memory.NativeBuffer;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.graphics.PixelBits;

public class ImageRotator
{
  /**
   * Returns false and draws nothing when no pair of opposite sides is axis-aligned. The checks run
   * in order, so a rectangle with x0 == x3 and x1 == x2 takes the first branch even when its y
   * pairs also match. The last two branches pair corner 0 with 1 and 2 with 3, which swaps the
   * source axes in copySlantedRows.
   */
  public static boolean copyRotatedBlock(AbstractGraphicsEngine engine, SpriteHeader image, GraphicsContextOps gc, NativeBuffer corners, int alpha)
  {
    int x0 = PixelBits.readIntAt(corners, 0);
    int y0 = PixelBits.readIntAt(corners, 1);
    int x1 = PixelBits.readIntAt(corners, 2);
    int y1 = PixelBits.readIntAt(corners, 3);
    int x2 = PixelBits.readIntAt(corners, 4);
    int y2 = PixelBits.readIntAt(corners, 5);
    int x3 = PixelBits.readIntAt(corners, 6);
    int y3 = PixelBits.readIntAt(corners, 7);

    boolean sameX03 = x0 == x3;
    boolean sameX12 = x1 == x2;
    boolean sameY01 = y0 == y1;
    boolean sameY23 = y2 == y3;

    // only quadrilaterals with two axis-aligned sides are handled here
    if ((sameX03) && (sameX12))
    {
      copySlantedRows(engine, image, gc, corners, true, false, alpha);
    }
    else
    {
      if ((sameY01) && (sameY23))
      {
        copySlantedRows(engine, image, gc, corners, false, false, alpha);
      }
      else
      {
        if ((x0 == x1) && (x2 == x3))
        {
          copySlantedRows(engine, image, gc, corners, true, true, alpha);
        }
        else
        {
          if ((y0 == y3) && (y1 == y2))
          {
            copySlantedRows(engine, image, gc, corners, false, true, alpha);
          }
          else
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * outerIsX true gives one destination column per x, false one row per y. alternateCorners picks
   * which corners bound those lines and which source axis the outer index scans.
   */
  private static void copySlantedRows(AbstractGraphicsEngine engine, SpriteHeader image, GraphicsContextOps gc, NativeBuffer corners, boolean outerIsX, boolean alternateCorners, int alpha)
  {
    // fixed-point precision in bits
    int shift = 20;

    char sourceWidth = image.readChar(SpriteHeader.OFFSET_WIDTH);
    char sourceHeight = image.readChar(SpriteHeader.OFFSET_HEIGHT);

    // Width and height are read as 16-bit chars, so after the 20-bit shift they stay below 2^36,
    // held in longs.
    long widthFixed = (long) sourceWidth << shift;
    long heightFixed = (long) sourceHeight << shift;

    long innerSpan;
    long outerSpan;
    int outerStart;
    int startEdgeFrom;
    int endEdgeFrom;
    int endEdgeTo;
    int outerEnd;
    int startEdgeTo;

    if (outerIsX)
    {
      if (alternateCorners)
      {
        innerSpan = widthFixed;
        outerSpan = heightFixed;

        outerStart = PixelBits.readIntAt(corners, 0);
        startEdgeFrom = PixelBits.readIntAt(corners, 1);
        endEdgeFrom = PixelBits.readIntAt(corners, 3);
        endEdgeTo = PixelBits.readIntAt(corners, 5);
        outerEnd = PixelBits.readIntAt(corners, 6);
        startEdgeTo = PixelBits.readIntAt(corners, 7);
      }
      else
      {
        outerSpan = widthFixed;
        innerSpan = heightFixed;

        outerStart = PixelBits.readIntAt(corners, 0);
        startEdgeFrom = PixelBits.readIntAt(corners, 1);
        outerEnd = PixelBits.readIntAt(corners, 2);
        startEdgeTo = PixelBits.readIntAt(corners, 3);
        endEdgeTo = PixelBits.readIntAt(corners, 5);
        endEdgeFrom = PixelBits.readIntAt(corners, 7);
      }
    }
    else if (alternateCorners)
    {
      innerSpan = heightFixed;
      outerSpan = widthFixed;

      startEdgeFrom = PixelBits.readIntAt(corners, 0);
      outerStart = PixelBits.readIntAt(corners, 1);
      startEdgeTo = PixelBits.readIntAt(corners, 2);
      outerEnd = PixelBits.readIntAt(corners, 3);
      endEdgeTo = PixelBits.readIntAt(corners, 4);
      endEdgeFrom = PixelBits.readIntAt(corners, 6);
    }
    else
    {
      outerSpan = heightFixed;
      innerSpan = widthFixed;

      startEdgeFrom = PixelBits.readIntAt(corners, 0);
      outerStart = PixelBits.readIntAt(corners, 1);
      endEdgeFrom = PixelBits.readIntAt(corners, 2);
      endEdgeTo = PixelBits.readIntAt(corners, 4);
      startEdgeTo = PixelBits.readIntAt(corners, 6);
      outerEnd = PixelBits.readIntAt(corners, 7);
    }

    // Both bounding sides at one coordinate leave no lines to draw.
    int outerLength = outerEnd - outerStart;
    if (outerLength == 0)
    {
      return;
    }
    boolean forward = outerLength > 0;

    int startFrom = forward ? startEdgeFrom : startEdgeTo;
    int startTo = forward ? startEdgeTo : startEdgeFrom;
    int endTo = forward ? endEdgeTo : endEdgeFrom;
    int endFrom = forward ? endEdgeFrom : endEdgeTo;

    // This is an inclusive, signed count of lines. outerStart 10 with outerEnd 13 gives 4, and
    // outerEnd 7 gives -4, so the divisions below produce steps of the right sign in either
    // direction.
    int stepCount = outerLength + (forward ? 1 : -1);

    long rowStartStep = ((long) (startTo - startFrom) << shift) / stepCount;

    long rowEndStep = ((long) (endTo - endFrom) << shift) / stepCount;

    long outerSourceStep = outerSpan / stepCount;

    // Both directions start at the edge values at outerEnd, because backward swaps From and To and
    // then picks From. Each line subtracts one step, so the rows move back toward the values at
    // outerStart.
    long rowStart = (long) (forward ? startTo : startFrom) << shift;
    long rowEnd = (long) (forward ? endTo : endFrom) << shift;

    ImageUtilsStruct copyStruct = engine.platformImageUtilsGetStruct();
    engine.platformImageUtilsPrepareCopy(copyStruct, image, gc, GraphicsContextOps.getColor(gc), alpha);

    // With stepCount 4 the index takes 3, 2, 1, 0, so outerDest visits 13, 12, 11, 10 and the
    // source offset is 3/4, 2/4, 1/4, 0 of the span. Going backward, the index and the step are
    // both negative and their product is still positive.
    for (int outerIndex = forward ? stepCount - 1 : stepCount + 1; forward ? 0 <= outerIndex : outerIndex <= 0; outerIndex += (forward ? -1 : 1))
    {
      int rowFrom = (int) (rowStart >> shift);
      int rowLength = (int) (rowEnd >> shift) - rowFrom;
      // Lines whose two edges round to the same pixel are skipped, but the edges still advance
      // below.
      if (rowLength != 0)
      {
        boolean rowForward = rowLength > 0;

        int rowCount = rowLength + (rowForward ? 1 : -1);

        int outerSource = (int) (outerSourceStep * outerIndex >> shift);

        // Each row spreads the whole inner span over its own pixel count.
        long innerSourceStep = innerSpan / rowCount;

        int outerDest = outerStart + outerIndex;

        for (int innerIndex = rowForward ? rowCount - 1 : rowCount + 1; rowForward ? 0 <= innerIndex : innerIndex <= 0; innerIndex += (rowForward ? -1 : 1))
        {
          int innerSource = (int) (innerSourceStep * innerIndex >> shift);

          // Without alternateCorners the outer destination axis reads the same source axis; with
          // it the axes swap, turning the image a quarter.
          int sourceX = outerIsX ^ alternateCorners ? outerSource : innerSource;
          int sourceY = outerIsX ^ alternateCorners ? innerSource : outerSource;

          int destX = outerIsX ? outerDest : rowFrom + innerIndex;
          int destY = outerIsX ? rowFrom + innerIndex : outerDest;

          if (GraphicsContextOps.isInClip(gc, destX, destY))
          {
            engine.platformImageUtilsCopy(copyStruct, sourceX, sourceY, destX, destY);
          }
        }
      }
      rowStart -= rowStartStep;
      rowEnd -= rowEndStep;
    }
  }
}
