/*
 * Draws thick lines, circles and arcs pixel by pixel in the context's current colour. A thick line
 * is a stack of one-pixel lines laid along the perpendicular, which is walked with an error term.
 * The walk first backs both endpoints off by half the stack, then draws across the whole stack.
 * Circles and arcs draw one ring per unit of thickness, shrinking the radius by one each time, and
 * mirror an integer walk over one octant into all eight. An arc plots each octant fully, partly
 * against its start and end points, or not at all.
 */
package com.fenreren.graphics.antialias;

import com.fenreren.graphics.MathUtils;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.GraphicsContextOps;

public class ShapeRenderer
{
  /**
   * Both endpoints move together, so every line in the stack keeps the original slope. stepX
   * follows the sign of deltaY and stepY the sign of deltaX, giving the perpendicular in screen
   * space, where y grows downward.
   */
  public static void drawThickLine(AbstractGraphicsEngine engine, GraphicsContextOps gc, int thickness, int x1, int y1, int x2, int y2)
  {
    int deltaY = y1 - y2;
    int deltaX = x2 - x1;
    int stepX = deltaY > 0 ? 1 : -1;
    int stepY = deltaX > 0 ? 1 : -1;
    int absDeltaY = deltaY < 0 ? -deltaY : deltaY;
    int absDeltaX = deltaX < 0 ? -deltaX : deltaX;

    if (absDeltaX == 0 && absDeltaY == 0)
    {
      // a point has no direction to stack lines across: a dot of the thickness
      engine.fillRect(gc, x1 - (thickness >> 1), y1 - (thickness >> 1), thickness, thickness);
      return;
    }

    // This branch takes mostly vertical lines and guarantees deltaY is nonzero. Equal spans go to
    // the other branch, where deltaX is then nonzero.
    if (absDeltaY > absDeltaX)
    {
      // Diagonal steps draw an extra line, so the count is padded by half the thickness times the
      // slope. Thickness 6 with deltaX 3 and deltaY 6 gives 1, so lineCount is 7. Thickness 0
      // gives a count of 0 and draws nothing.
      int halfSpread = thickness * deltaX / deltaY >> 1;
      final int lineCount = MathUtils.abs(halfSpread) + thickness;

      int error = absDeltaY >> 1;

      // move back by half the thickness, perpendicular to the line
      int count = 0;
      for (int step = 1; step <= lineCount; step++)
      {
        x1 -= stepX;
        x2 -= stepX;
        error += absDeltaX;

        if (error >= absDeltaY)
        {
          error -= absDeltaY;
          // Every x move and every y move counts as one step. The walk stops at half of lineCount
          // and checks before the y move, so it can stop midway through a diagonal.
          count++;

          if (count * 2 >= lineCount)
          {
            break;
          }

          y1 -= stepY;
          y2 -= stepY;
        }

        count++;

        if (count * 2 >= lineCount)
        {
          break;
        }
      }

      error = absDeltaY >> 1;

      // draw parallel lines across the whole thickness
      count = 0;
      for (int step = 1; step <= lineCount; step++)
      {
        x1 += stepX;
        x2 += stepX;
        error += absDeltaX;

        if (error >= absDeltaY)
        {
          error -= absDeltaY;

          // On a diagonal step a line is drawn both before and after the y move, which fills the
          // gap a pure diagonal shift would leave. Both draws count toward lineCount.
          ShapeDrawer.drawLine(engine, gc, x1, y1, x2, y2);
          count++;

          if (count == lineCount)
          {
            break;
          }

          y1 += stepY;
          y2 += stepY;
        }

        ShapeDrawer.drawLine(engine, gc, x1, y1, x2, y2);

        count++;

        if (count == lineCount)
        {
          break;
        }
      }
    }
    else
    {
      // This is the same scheme with the axes swapped: y moves on every step, and x moves only
      // when the error reaches absDeltaX.
      int halfSpread = thickness * deltaY / deltaX >> 1;
      final int lineCount = MathUtils.abs(halfSpread) + thickness;

      int error = absDeltaX >> 1;

      // move back by half the thickness, perpendicular to the line
      int count = 0;
      for (int step = 1; step <= lineCount; step++)
      {
        y1 -= stepY;
        y2 -= stepY;
        error += absDeltaY;

        if (error >= absDeltaX)
        {
          error -= absDeltaX;
          count++;

          if (count * 2 >= lineCount)
          {
            break;
          }

          x1 -= stepX;
          x2 -= stepX;
        }

        count++;

        if (count * 2 >= lineCount)
        {
          break;
        }
      }

      error = absDeltaX >> 1;

      // draw parallel lines across the whole thickness
      count = 0;
      for (int step = 1; step <= lineCount; step++)
      {
        y1 += stepY;
        y2 += stepY;
        error += absDeltaY;

        if (error >= absDeltaX)
        {
          error -= absDeltaX;

          ShapeDrawer.drawLine(engine, gc, x1, y1, x2, y2);
          count++;

          if (count == lineCount)
          {
            return;
          }

          x1 += stepX;
          x2 += stepX;
        }
        ShapeDrawer.drawLine(engine, gc, x1, y1, x2, y2);
        count++;

        if (count == lineCount)
        {
          break;
        }
      }
    }
  }

  public static void drawCircle(AbstractGraphicsEngine engine, GraphicsContextOps gc, int thickness, int x, int y, int diameter)
  {
    int color = GraphicsContextOps.getColor(gc);
    int left = x - (thickness >> 1);
    int top = y - (thickness >> 1);
    // centerX works out to x plus half the diameter, so (x, y) is the top-left of the nominal
    // circle. The thickness straddles that circle, half outside and half inside it.
    int radius = (diameter >> 1) + (thickness >> 1);
    int centerX = left + radius;
    // for an even diameter the positive half starts one pixel earlier
    int positiveCenterX = centerX - ((diameter + 1) % 2);
    int centerY = top + radius;
    // Diameter 10 gives centerX x + 5 and positiveCenterX x + 4, so the left half reaches x and
    // the right half x + 9, ten pixels across.
    int positiveCenterY = centerY - ((diameter + 1) % 2);
    for (int ring = 0; ring < thickness; ring++)
    {
      int offsetX = 0;
      int offsetY = radius;
      int error = radius - 1;

      // one ring per pass, plotted in all eight octants
      while (offsetY >= offsetX)
      {
        engine.checkAndDrawPixel(gc, positiveCenterX + offsetX, positiveCenterY + offsetY, color, true);
        engine.checkAndDrawPixel(gc, positiveCenterX + offsetY, positiveCenterY + offsetX, color, true);
        engine.checkAndDrawPixel(gc, centerX - offsetX, positiveCenterY + offsetY, color, true);
        engine.checkAndDrawPixel(gc, centerX - offsetY, positiveCenterY + offsetX, color, true);
        engine.checkAndDrawPixel(gc, positiveCenterX + offsetX, centerY - offsetY, color, true);
        engine.checkAndDrawPixel(gc, positiveCenterX + offsetY, centerY - offsetX, color, true);
        engine.checkAndDrawPixel(gc, centerX - offsetX, centerY - offsetY, color, true);
        engine.checkAndDrawPixel(gc, centerX - offsetY, centerY - offsetX, color, true);
        // The error update steps x alone while error is at least 2x, steps y alone when error is
        // below 2(radius - y), and otherwise steps both. The shifts apply to the whole
        // differences, because << binds looser than + and -.
        if (error >= (offsetX << 1))
        {
          error -= (offsetX << 1) + 1;
          offsetX++;
        }
        else if (error < (radius - offsetY << 1))
        {
          error += (offsetY << 1) - 1;
          offsetY--;
        }
        else
        {
          error += offsetY - offsetX - 1 << 1;
          offsetY--;
          offsetX++;
        }
      }
      // The rings cover the radii from the outer radius down to the outer radius minus thickness
      // plus one.
      radius--;
    }
  }

  /**
   * Angles are in degrees, counterclockwise on screen, since y is negated below. A zero sweep
   * draws nothing, and any sweep beyond a full turn is clamped to one.
   */
  public static void drawArc(AbstractGraphicsEngine engine, GraphicsContextOps gc, int thickness, int x, int y, int diameter, float startAngle, float arcAngle)
  {
    if (arcAngle == 0.0F)
    {
      return;
    }
    if (arcAngle > 360.0F)
    {
      arcAngle = 360.0F;
    }
    if (arcAngle < -360.0F)
    {
      arcAngle = -360.0F;
    }
    int color = GraphicsContextOps.getColor(gc);
    int left = x - (thickness / 2);
    int top = y - (thickness / 2);
    int radius = (diameter >> 1) + (thickness >> 1);
    int centerX = left + radius;
    int positiveCenterX = centerX - ((diameter + 1) % 2);
    int centerY = top + radius;
    int positiveCenterY = centerY - ((diameter + 1) % 2);
    float start = normalizeAnglePositive(startAngle);
    float arc = normalizeAngleSigned(arcAngle);
    float end;
    // A negative sweep becomes the positive sweep that ends at the original start, so the code
    // always sweeps counterclockwise. Start 300 with arc 120 gives end 60, and startBeforeEnd is
    // then false.
    if (arc < 0.0F)
    {
      end = start;
      start = normalizeAnglePositive(start + arc);
    }
    else
    {
      end = normalizeAnglePositive(start + arc);
    }
    boolean startBeforeEnd = start <= end;

    // A full turn is caught here even though start then equals end.
    boolean fullCircle = (arc == 360.0F) || (arc == -360.0F);

    boolean empty = arc == 0.0F;
    double startRadians = start * Math.PI / 180.0D;
    double endRadians = end * Math.PI / 180.0D;
    double startCos = MathUtils.cos(startRadians);
    double startSin = MathUtils.sin(startRadians);
    double endCos = MathUtils.cos(endRadians);
    double endSin = MathUtils.sin(endRadians);

    // octants lying completely inside the arc
    boolean fill0To45 = fullCircle || isAngleInSector(start, end, 0.0F, 45.0F);
    boolean fill45To90 = fullCircle || isAngleInSector(start, end, 45.0F, 90.0F);
    boolean fill90To135 = fullCircle || isAngleInSector(start, end, 90.0F, 135.0F);
    boolean fill135To180 = fullCircle || isAngleInSector(start, end, 135.0F, 180.0F);
    boolean fill180To225 = fullCircle || isAngleInSector(start, end, 180.0F, 225.0F);
    boolean fill225To270 = fullCircle || isAngleInSector(start, end, 225.0F, 270.0F);
    boolean fill270To315 = fullCircle || isAngleInSector(start, end, 270.0F, 315.0F);
    boolean fill315To360 = fullCircle || isAngleInSector(start, end, 315.0F, 360.0F);

    // octants holding the start angle
    boolean startIn0To45 = (!empty) && (isStrictlyBetween(start, 0.0F, 45.0F));
    boolean startIn45To90 = (!empty) && (isStrictlyBetween(start, 45.0F, 90.0F));
    boolean startIn90To135 = (!empty) && (isStrictlyBetween(start, 90.0F, 135.0F));
    boolean startIn135To180 = (!empty) && (isStrictlyBetween(start, 135.0F, 180.0F));
    boolean startIn180To225 = (!empty) && (isStrictlyBetween(start, 180.0F, 225.0F));
    boolean startIn225To270 = (!empty) && (isStrictlyBetween(start, 225.0F, 270.0F));
    boolean startIn270To315 = (!empty) && (isStrictlyBetween(start, 270.0F, 315.0F));
    boolean startIn315To360 = (!empty) && (isStrictlyBetween(start, 315.0F, 360.0F));

    // octants holding the end angle
    boolean endIn0To45 = (!empty) && (isStrictlyBetweenCopy(end, 0.0F, 45.0F));
    boolean endIn45To90 = (!empty) && (isStrictlyBetweenCopy(end, 45.0F, 90.0F));
    boolean endIn90To135 = (!empty) && (isStrictlyBetweenCopy(end, 90.0F, 135.0F));
    boolean endIn135To180 = (!empty) && (isStrictlyBetweenCopy(end, 135.0F, 180.0F));
    boolean endIn180To225 = (!empty) && (isStrictlyBetweenCopy(end, 180.0F, 225.0F));
    boolean endIn225To270 = (!empty) && (isStrictlyBetweenCopy(end, 225.0F, 270.0F));
    boolean endIn270To315 = (!empty) && (isStrictlyBetweenCopy(end, 270.0F, 315.0F));
    boolean endIn315To360 = (!empty) && (isStrictlyBetweenCopy(end, 315.0F, 360.0F));
    for (int ring = 0; ring < thickness; ring++)
    {
      // The endpoints are rescaled for each ring, with y negated for screen space and the values
      // truncated toward zero.
      int startX = (int)(startCos * radius);
      int startY = (int)(-startSin * radius);
      int endX = (int)(endCos * radius);
      int endY = (int)(-endSin * radius);

      int offsetX = 0;
      int offsetY = radius;
      int error = radius - 1;

      while (offsetY >= offsetX)
      {
        // Each octant compares the coordinate that changes with offsetX against the same
        // coordinate of each endpoint. In 0–45 the pixel sits offsetX above the center, so it lies
        // past the start when -offsetX <= startY.
        if ((fill0To45) || (shouldPlotOctant(startIn0To45, endIn0To45, -offsetX <= startY, -offsetX >= endY, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, positiveCenterX + offsetY, centerY - offsetX, color, true);
        }
        if ((fill45To90) || (shouldPlotOctant(startIn45To90, endIn45To90, offsetX <= startX, offsetX >= endX, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, positiveCenterX + offsetX, centerY - offsetY, color, true);
        }
        if ((fill90To135) || (shouldPlotOctant(startIn90To135, endIn90To135, -offsetX <= startX, -offsetX >= endX, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, centerX - offsetX, centerY - offsetY, color, true);
        }
        if ((fill135To180) || (shouldPlotOctant(startIn135To180, endIn135To180, -offsetX >= startY, -offsetX <= endY, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, centerX - offsetY, centerY - offsetX, color, true);
        }
        if ((fill180To225) || (shouldPlotOctant(startIn180To225, endIn180To225, offsetX >= startY, offsetX <= endY, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, centerX - offsetY, positiveCenterY + offsetX, color, true);
        }
        if ((fill225To270) || (shouldPlotOctant(startIn225To270, endIn225To270, -offsetX >= startX, -offsetX <= endX, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, centerX - offsetX, positiveCenterY + offsetY, color, true);
        }
        if ((fill270To315) || (shouldPlotOctant(startIn270To315, endIn270To315, offsetX >= startX, offsetX <= endX, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, positiveCenterX + offsetX, positiveCenterY + offsetY, color, true);
        }
        if ((fill315To360) || (shouldPlotOctant(startIn315To360, endIn315To360, offsetX <= startY, offsetX >= endY, startBeforeEnd)))
        {
          engine.checkAndDrawPixel(gc, positiveCenterX + offsetY, positiveCenterY + offsetX, color, true);
        }
        if (error >= (offsetX << 1))
        {
          error -= (offsetX << 1) + 1;
          offsetX++;
        }
        else if (error < (radius - offsetY << 1))
        {
          error += (offsetY << 1) - 1;
          offsetY--;
        }
        else
        {
          error += offsetY - offsetX - 1 << 1;
          offsetY--;
          offsetX++;
        }
      }
      radius--;
    }
  }

  private static boolean isStrictlyBetween(float value, float low, float high)
  {
    return (value > low) && (value < high);
  }

  private static boolean isStrictlyBetweenCopy(float value, float low, float high)
  {
    return (value > low) && (value < high);
  }

  /**
   * When both endpoints fall in this octant and the sweep wraps, only the gap from end to start is
   * excluded, so either test is enough. For example, start 30 and end 10 plot pixels beyond 30 or
   * before 10. Otherwise, each endpoint present in the octant must be passed.
   */
  private static boolean shouldPlotOctant(boolean startInOctant, boolean endInOctant, boolean afterStart, boolean beforeEnd, boolean startBeforeEnd)
  {
    if ((!startInOctant) && (!endInOctant))
    {
      return false;
    }
    if ((startInOctant) && (endInOctant) && (!startBeforeEnd))
    {
      return (afterStart) || (beforeEnd);
    }

    if (((startInOctant) && (!afterStart)) || ((endInOctant) && (!beforeEnd)))
    {
      return false;
    }
    return true;
  }

  /**
   * Tests, with inclusive bounds, whether the octant lies within the sweep. When the sweep wraps
   * past 0° it also counts octants that lie before end or after start.
   */
  private static boolean isAngleInSector(float start, float end, float low, float high)
  {
    if (end >= start)
    {
      return (start <= low) && (end >= high);
    }
    return (end >= high) || (start <= low);
  }

  /**
   * Brings an angle into [0, 360) by repeatedly adding or subtracting 360.
   */
  private static float normalizeAnglePositive(float angle)
  {
    while (angle >= 360.0F)
    {
      angle -= 360.0F;
    }
    while (angle < 0.0F)
    {
      angle += 360.0F;
    }
    return angle;
  }

  /**
   * Keeps ±360 unchanged, so a full turn stays distinct from no sweep.
   */
  private static float normalizeAngleSigned(float angle)
  {
    while (angle > 360.0F)
    {
      angle -= 360.0F;
    }
    while (angle < -360.0F)
    {
      angle += 360.0F;
    }
    return angle;
  }
}
