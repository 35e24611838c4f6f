/*
 * Rasterizes anti-aliased thick lines, circle outlines, angled arcs with caps, ellipse outlines
 * and filled discs onto a Surface through a Canvas. Each public method first calls
 * AlphaBlender.prepare, builds a bounding box, and returns without drawing when
 * canvas.checkClipAndSetFlushLimits rejects its row range. It then decides, per quadrant where it
 * matters, whether per-pixel clip tests are needed. Pixels inside the stroke are drawn solid with
 * checkAndDrawPixel, and pixels in the surrounding feather band go through blendPixel with a
 * weight that falls off with distance. Circles and arcs scan a single octant and mirror each hit,
 * and ellipses fill their solid band with spans before shading both edges. The general-direction
 * path of drawThickLine needs init to have run, because it reuses the two static scratch objects.
 */
package com.fenreren.graphics.arc;

import com.fenreren.graphics.Canvas;
import com.fenreren.graphics.FastMath;
import com.fenreren.graphics.Surface;
import com.fenreren.graphics.blend.AlphaBlender;
import com.fenreren.graphics.arc.support.Arc;
import com.fenreren.graphics.arc.support.ArcBounds;
import com.fenreren.graphics.arc.support.PixelFlags;

/**
 * Anti-aliased rasterizer for thick lines, circles, arcs and ellipses.
 */
public class ArcRenderer {

   /**
    * 1/√2. drawEllipse scales the distance from the centre to the band edge by it to stop its
    * solid-span loops near the 45 degree point, where the first loop switches from vertical spans
    * to horizontal ones.
    */
   private static final double INV_SQRT2 = 0.7071067811865476D;

   /**
    * Scratch shape and bounds, shared by every call of drawThickLine that takes the
    * general-direction path. They stay null until init runs.
    */
   private static Arc arcShape;
   private static ArcBounds boundsBox;

   /**
    * Must run before any drawThickLine call whose line is neither horizontal nor vertical, since
    * that path calls methods on both objects.
    */
   public static void init() {
      arcShape = new Arc();
      boundsBox = new ArcBounds();
   }

   /**
    * width is the full stroke width and feather is the width of the fade band outside it. cap 0
    * adds nothing past an endpoint, cap 1 adds a round end, and any other value adds a fade-only
    * end in the axis-aligned branches. Axis-aligned lines are handled by direct distance loops,
    * and every other direction goes through the shared Arc object.
    */
   public static void drawThickLine(Canvas canvas, Surface surface, int width, int feather, int x1, int y1, int x2, int y2, int cap1, int cap2) {
      int color = surface.getColor(0);
      AlphaBlender.prepare(surface);
      // stroke is the half-width and outer is the distance at which the fade ends. Example: width
      // 4, feather 2 gives stroke 2 and outer 4.
      float stroke = (float)width / 2.0F;
      float outer = (float)feather + stroke;
      // The box covers both endpoints grown by outer on every side. The +1 on the maxima keeps the
      // column and row that the int cast would otherwise truncate.
      int minX = (int)FastMath.min((float)x1 - outer, (float)x2 - outer);
      int maxX = (int)FastMath.max((float)x1 + outer, (float)x2 + outer) + 1;
      int minY = (int)FastMath.min((float)y1 - outer, (float)y2 - outer);
      int maxY = (int)FastMath.max((float)y1 + outer, (float)y2 + outer) + 1;
      if(!canvas.checkClipAndSetFlushLimits(surface, minY, maxY)) {
         return;
      }
      // When the whole box lies inside the clip, pixel writes skip the per-point clip test.
      boolean checkClip = !Surface.isRectInClip(surface, minX, minY, maxX, maxY);

      // horizontal line
      if(y1 == y2 && x1 != x2) {
         // Orders the endpoints so x1 <= x2. The caps are swapped with them so that each cap stays
         // at its own end.
         if(x1 > x2) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
            int capTmp = cap1;
            cap1 = cap2;
            cap2 = capTmp;
         }

         // A flat cap (0) keeps the scan from extending past that endpoint. Any other cap extends
         // it by outer.
         float capStart = cap1 == 0?0.0F:outer;
         float capEnd = cap2 == 0?0.0F:outer;

         for(int y = (int)((float)y1 - outer); (float)y <= (float)y1 + outer; ++y) {
            for(int x = (int)((float)x1 - capStart); (float)x <= (float)x2 + capEnd; ++x) {
               float distance;
               if(x < x1) {
                  if(cap1 == 1) {
                     // The round cap measures the plain distance to the endpoint, which gives a
                     // half-disc of radius stroke plus the fade.
                     distance = FastMath.distance(x, y, x1, y1);
                  } else {
                     // For other cap types, the distance is to the perpendicular segment of length
                     // width through the endpoint, plus stroke. That can never fall below stroke,
                     // so this end is only faded. Example: stroke 2, feather 4, pixel one left of
                     // x1 on the axis gives 3, and alpha 255*(1/4)=63.
                     distance = FastMath.sqrt(FastMath.segmentDistanceSquared(x, y, x1, (float)y1 - stroke, x1, (float)y1 + stroke)) + stroke;
                  }
               } else if(x > x2) {
                  if(cap2 == 1) {
                     distance = FastMath.distance(x, y, x2, y2);
                  } else {
                     distance = FastMath.sqrt(FastMath.segmentDistanceSquared(x, y, x2, (float)y2 - stroke, x2, (float)y2 + stroke)) + stroke;
                  }
               } else {
                  // Between the endpoints, the distance to the line is just the row offset.
                  distance = FastMath.abs(y1 - y);
               }

               if(distance < stroke) {
                  canvas.checkAndDrawPixel(surface, color, x, y, Surface.getMode(surface), checkClip);
               } else if(distance < outer) {
                  // Alpha grows from 0 at the stroke edge toward 255 at outer and is capped at
                  // 254. When feather is 0, outer equals stroke, so this branch is unreachable and
                  // the division never runs. Example: stroke 2, feather 2, distance 3 gives 127.
                  blendPixel(surface, x, y, FastMath.min(254, FastMath.abs((int)(255.0F * ((distance - stroke) / (float)feather)))), checkClip);
               }
            }
         }
         return;
      }

      // vertical line
      if(x1 == x2 && y1 != y2) {
         // Vertical counterpart of the horizontal case, with x and y roles exchanged. Caps swap
         // with the endpoints so y1 <= y2.
         if(y1 > y2) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
            int capTmp = cap1;
            cap1 = cap2;
            cap2 = capTmp;
         }

         float capStart = cap1 == 0?0.0F:outer;
         float capEnd = cap2 == 0?0.0F:outer;

         for(int x = (int)((float)x1 - outer); (float)x <= (float)x1 + outer; ++x) {
            for(int y = (int)((float)y1 - capStart); (float)y <= (float)y2 + capEnd; ++y) {
               float distance;
               if(y < y1) {
                  if(cap1 == 1) {
                     distance = FastMath.distance(x, y, x1, y1);
                  } else {
                     distance = FastMath.sqrt(FastMath.segmentDistanceSquared(x, y, (float)x1 - stroke, y1, (float)x1 + stroke, y1)) + stroke;
                  }
               } else if(y > y2) {
                  if(cap2 == 1) {
                     distance = FastMath.distance(x, y, x2, y2);
                  } else {
                     distance = FastMath.sqrt(FastMath.segmentDistanceSquared(x, y, (float)x2 - stroke, y2, (float)x2 + stroke, y2)) + stroke;
                  }
               } else {
                  distance = FastMath.abs(x1 - x);
               }

               if(distance < stroke) {
                  canvas.checkAndDrawPixel(surface, color, x, y, Surface.getMode(surface), checkClip);
               } else if(distance < outer) {
                  blendPixel(surface, x, y, FastMath.min(254, FastMath.abs((int)(255.0F * ((distance - stroke) / (float)feather)))), checkClip);
               }
            }
         }
         return;
      }

      // any other direction
      if(x1 > x2) {
         int tmp = x1;
         x1 = x2;
         x2 = tmp;
         tmp = y1;
         y1 = y2;
         y2 = tmp;
         int capTmp = cap1;
         cap1 = cap2;
         cap2 = capTmp;
      }

      // arc.set loads the segment, stroke and caps into the shared scratch object, and
      // computeBounds then fills the shared bounds from it. Both must happen before any query
      // below.
      Arc arc = arcShape;
      ArcBounds bounds = boundsBox;
      arc.set(x1, y1, x2, y2, feather, width, cap1, cap2);
      arc.computeBounds(bounds);
      // Squared thresholds let most pixels be classified without a square root. sqrt is only taken
      // for fade pixels.
      float outerDistance = FastMath.square(outer);
      float innerDistance = FastMath.square(stroke);
      // In each column, only rows within half of the arc's vertical extent around the line's y at
      // that column are scanned, rather than the whole box.
      int scanHalf = FastMath.round(arc.getVerticalExtent() / 2.0F);
      // The scan window is further limited to the bounds' y range widened by width+feather.
      int clipTop = bounds.getMinY() - width - feather;
      int clipBottom = bounds.getMaxY() + width + feather;
      int lastX = (int)(bounds.getMaxX() + outer) + 1;

      for(int x = (int)(bounds.getMinX() - outer); x <= lastX; ++x) {
         float lineY = arc.getYAt(x);
         int scanStart = FastMath.round(lineY) - scanHalf;
         int scanEnd = FastMath.round(lineY) + scanHalf;
         int firstY = FastMath.max(scanStart, clipTop);
         int lastY = FastMath.min(scanEnd, clipBottom);

         for(int y = firstY; y <= lastY; ++y) {
            // The result is compared against squared radii, so it is a squared distance. Values
            // below stroke² are solid and values below outer² are faded.
            float distance = arc.distanceSquared(x, y, outerDistance);
            if(distance < innerDistance) {
               canvas.checkAndDrawPixel(surface, color, x, y, Surface.getMode(surface), checkClip);
            } else if(distance < outerDistance) {
               blendPixel(surface, x, y, FastMath.abs(FastMath.min(254, (int)(255.0F * ((FastMath.sqrt(distance) - stroke) / (float)feather)))), checkClip);
            }
         }
      }
   }

   /**
    * Draws a ring of width borderWidth around a circle of the given diameter. Only columns from
    * the centre rightward and rows from the top band down to the diagonal are scanned, and each
    * hit is written to up to eight mirrored positions.
    */
   public static void drawCircle(Canvas canvas, Surface surface, int borderWidth, int feather, int centerX, int centerY, int diameter) {
      int color = surface.getColor(0);
      int mode = Surface.getMode(surface);
      AlphaBlender.prepare(surface);
      float stroke = (float)borderWidth / 2.0F;
      // Integer outer truncates the half-width. Example: borderWidth 3 and feather 2 give stroke
      // 1.5 and outer 3.
      int outer = feather + (int)stroke;
      // For an even diameter, parity becomes 1. The mirror origin then shifts one pixel left and
      // up, so the halves sit on either side of a centre between pixels instead of sharing the
      // centre row and column.
      boolean evenDiameter = diameter % 2 == 0;
      int radius = diameter >> 1;
      int leftBand = centerX - radius - outer;
      int rightBand = centerX + radius + outer;
      int topBand = centerY - radius - outer;
      int bottomBand = centerY + radius + outer;
      if(!canvas.checkClipAndSetFlushLimits(surface, topBand, bottomBand + 1)) {
         return;
      }
      boolean partialLeft = leftBand - 1 < Surface.getClipX1(surface);
      boolean partialRight = rightBand + 1 > Surface.getClipX2(surface);
      boolean partialTop = topBand - 1 < Surface.getClipY1(surface);
      boolean partialBottom = bottomBand + 1 > Surface.getClipY2(surface);
      boolean centerAboveClip = centerY < Surface.getClipY1(surface);
      boolean centerLeftOfClip = centerX < Surface.getClipX1(surface);
      boolean centerBelowClip = centerY > Surface.getClipY2(surface);
      boolean centerRightOfClip = centerX > Surface.getClipX2(surface);
      // Each quadrant flag is set when that quadrant's outer sides may cross the clip edges, or
      // when the centre lies past the clip on the quadrant's inner side. Quadrants clear of both
      // skip per-pixel tests.
      boolean checkClip1 = partialRight || partialTop || centerBelowClip || centerLeftOfClip;
      boolean checkClip2 = partialRight || centerAboveClip || partialBottom || centerLeftOfClip;
      boolean checkClip3 = partialLeft || centerAboveClip || partialBottom || centerRightOfClip;
      boolean checkClip4 = partialLeft || partialTop || centerBelowClip || centerRightOfClip;
      int parity = evenDiameter?1:0;
      int firstX = centerX;
      int lastX = rightBand;
      int firstY = topBand;
      // lastY drops by one per column, so column centerX+k scans rows only down to
      // centerY-parity-k. That confines the scan to one octant.
      int lastY = centerY - parity;
      float innerRadius = (float)radius - stroke;
      float outerRadius = (float)radius + stroke;
      // midDistance is the radius itself. The squared thresholds mark the solid ring
      // [radius-stroke, radius+stroke] and the fades feather wider on each side. Example: radius
      // 10, stroke 1, feather 2 gives solid 81..121 and fades 49..81 and 121..169.
      float midDistance = FastMath.distance(centerX, centerY, centerX + radius, centerY);
      float innerDistanceSq = FastMath.distanceSquared(centerX, centerY, (float)centerX + innerRadius, centerY);
      float outerDistanceSq = FastMath.distanceSquared(centerX, centerY, (float)centerX + outerRadius, centerY);
      float fadeInnerSq = FastMath.distanceSquared(centerX, centerY, (float)centerX + innerRadius - (float)feather, centerY);
      float fadeOuterSq = FastMath.distanceSquared(centerX, centerY, (float)centerX + outerRadius + (float)feather, centerY);
      int originX = centerX - parity;
      int originY = centerY - parity;

      // one octant is scanned, the other seven are mirrored
      for(int x = firstX + parity; x <= lastX; ++x) {
         // rowEnd is the diagonal row of this column. A pixel on it is its own diagonal
         // reflection, so the swapped copies are skipped there to avoid drawing it twice.
         int rowEnd = lastY;
         boolean found = false;

         for(int y = firstY; y <= lastY; ++y) {
            float distanceSq = FastMath.distanceSquared(centerX, centerY, x, y);
            if(distanceSq >= innerDistanceSq && distanceSq <= outerDistanceSq) {
               int dx = x - centerX;
               int dy = y - centerY;
               int negDx = -dx;
               int negDy = -dy;
               // In the centre column of an odd circle (dx 0), the right-side copies land on the
               // same pixels as the left-side ones. They are skipped so no pixel is written twice.
               if(x != firstX) {
                  canvas.checkAndDrawPixel(surface, color, originX + dx, centerY + dy, mode, checkClip1);
                  canvas.checkAndDrawPixel(surface, color, originX + dx, originY + negDy, mode, checkClip2);
               }

               canvas.checkAndDrawPixel(surface, color, centerX + negDx, originY + negDy, mode, checkClip3);
               canvas.checkAndDrawPixel(surface, color, centerX + negDx, centerY + dy, mode, checkClip4);
               if(y != rowEnd) {
                  canvas.checkAndDrawPixel(surface, color, originX + negDy, centerY + negDx, mode, checkClip1);
                  if(x != firstX) {
                     canvas.checkAndDrawPixel(surface, color, originX + negDy, originY + dx, mode, checkClip2);
                     canvas.checkAndDrawPixel(surface, color, centerX + dy, originY + dx, mode, checkClip3);
                  }

                  canvas.checkAndDrawPixel(surface, color, centerX + dy, centerY + negDx, mode, checkClip4);
               }
            } else if(distanceSq >= fadeInnerSq && distanceSq <= innerDistanceSq || distanceSq <= fadeOuterSq && distanceSq >= outerDistanceSq) {
               if(!found) {
                  // The first fade row of a column becomes the start row for later columns.
                  // Columns further right reach the ring lower down, so the rows above it can be
                  // skipped.
                  firstY = y;
               }

               found = true;
               // The fade weight is the distance beyond the stroke edge from the centre-line
               // radius, over feather, scaled to 255 and capped at 254. Example: radius 10, stroke
               // 1, feather 2, distance 12 gives 127.
               int alpha = FastMath.abs(FastMath.min(254, (int)(255.0F * ((FastMath.absFloat(FastMath.sqrt(distanceSq) - midDistance) - stroke) / (float)feather))));
               int dx = x - centerX;
               int dy = y - centerY;
               int negDx = -dx;
               int negDy = -dy;
               if(x != firstX) {
                  blendPixel(surface, originX + dx, centerY + dy, alpha, checkClip1);
                  blendPixel(surface, originX + dx, originY + negDy, alpha, checkClip2);
               }

               blendPixel(surface, centerX + negDx, originY + negDy, alpha, checkClip3);
               blendPixel(surface, centerX + negDx, centerY + dy, alpha, checkClip4);
               if(y != rowEnd) {
                  blendPixel(surface, originX + negDy, centerY + negDx, alpha, checkClip1);
                  if(x != firstX) {
                     blendPixel(surface, originX + negDy, originY + dx, alpha, checkClip2);
                     blendPixel(surface, centerX + dy, originY + dx, alpha, checkClip3);
                  }

                  blendPixel(surface, centerX + dy, centerY + negDx, alpha, checkClip4);
               }
            } else if(found) {
               break;
            }
         }

         --lastY;
      }
   }

   /**
    * Draws part of a ring of the given radius between two angles in degrees. Note that endAngle
    * comes before startAngle in the parameter list. Each end gets an optional cap via drawCap, and
    * the body is scanned in one octant, with each mirrored copy kept only when tracePixelIfVisible
    * finds it inside the arc.
    */
   public static void drawAngledArc(Canvas canvas, Surface surface, int width, int feather, float centerX, float centerY, float radius, float endAngle, float startAngle, int endCap, int startCap) {
      int color = surface.getColor(0);
      int mode = Surface.getMode(surface);
      AlphaBlender.prepare(surface);
      // featherSq is only used by the square cap, as its fade limit.
      float featherSq = (float)FastMath.squareInt(feather);
      float stroke = (float)width / 2.0F;
      float strokeSq = FastMath.square(stroke);
      float outer = (float)feather + stroke;
      float outerSq = FastMath.square(outer);
      float left = centerX - radius - outer;
      float right = centerX + radius + outer;
      float top = centerY - radius - outer;
      float bottom = centerY + radius + outer;
      if(!canvas.checkClipAndSetFlushLimits(surface, FastMath.round(top), FastMath.round(bottom))) {
         return;
      }
      boolean partialLeft = left - 1.0F < (float)Surface.getClipX1(surface);
      boolean partialRight = right + 1.0F > (float)Surface.getClipX2(surface);
      boolean partialTop = top - 1.0F < (float)Surface.getClipY1(surface);
      boolean partialBottom = bottom + 1.0F > (float)Surface.getClipY2(surface);
      boolean centerAboveClip = centerY < (float)Surface.getClipY1(surface);
      boolean centerLeftOfClip = centerX < (float)Surface.getClipX1(surface);
      boolean centerBelowClip = centerY > (float)Surface.getClipY2(surface);
      boolean centerRightOfClip = centerX > (float)Surface.getClipX2(surface);
      // The quadrant flags follow the same rule as in drawCircle, but are numbered in the order
      // the octant copies below use them.
      boolean checkClip1 = partialRight || partialTop || centerBelowClip || centerLeftOfClip;
      boolean checkClip2 = partialLeft || partialTop || centerBelowClip || centerRightOfClip;
      boolean checkClip3 = partialLeft || centerAboveClip || partialBottom || centerRightOfClip;
      boolean checkClip4 = partialRight || centerAboveClip || partialBottom || centerLeftOfClip;
      float innerRadius = radius - stroke;
      float outerRadius = radius + stroke;
      float midRadius = radius;
      float innerRadiusSq = FastMath.square(innerRadius);
      float outerRadiusSq = FastMath.square(outerRadius);
      float fadeInnerSq = FastMath.square(innerRadius - (float)feather);
      float fadeOuterSq = FastMath.square(outerRadius + (float)feather);
      // Parity comes from truncating the diameter. Example: radius 5.5 gives 11, which is odd,
      // while 5.2 gives 10, which is even.
      boolean evenDiameter = (int)(radius * 2.0F) % 2 == 0;
      float startRadians = FastMath.toRadians(startAngle);
      float endRadians = FastMath.toRadians(endAngle);
      // The edge points lie on the centre-line radius at each angle. y uses -sin, so increasing
      // angles turn counter-clockwise on a y-down surface. Example: 90 degrees gives (centerX,
      // centerY - radius).
      float startEdgeX = centerX + radius * FastMath.cos(startRadians);
      float endEdgeX = centerX + radius * FastMath.cos(endRadians);
      float startEdgeY = centerY + radius * -FastMath.sin(startRadians);
      float endEdgeY = centerY + radius * -FastMath.sin(endRadians);
      float centerXParity = centerX - (float)(evenDiameter?1:0);
      float centerYParity = centerY - (float)(evenDiameter?1:0);
      int startQuadrant;
      int endQuadrant;
      // Angles are mapped to quadrants 1..4 in 90 degree steps. For an even diameter, the start
      // uses inclusive upper bounds and sends 0 to quadrant 4. For an odd diameter, the end does
      // this instead. Example: start 90 gives quadrant 1 when even and quadrant 2 when odd.
      if(evenDiameter) {
         if(startAngle == 0.0F) {
            startQuadrant = 4;
         } else if(startAngle <= 90.0F) {
            startQuadrant = 1;
         } else if(startAngle <= 180.0F) {
            startQuadrant = 2;
         } else if(startAngle <= 270.0F) {
            startQuadrant = 3;
         } else {
            startQuadrant = 4;
         }

         if(endAngle < 90.0F) {
            endQuadrant = 1;
         } else if(endAngle < 180.0F) {
            endQuadrant = 2;
         } else if(endAngle < 270.0F) {
            endQuadrant = 3;
         } else {
            endQuadrant = 4;
         }
      } else {
         if(startAngle < 90.0F) {
            startQuadrant = 1;
         } else if(startAngle < 180.0F) {
            startQuadrant = 2;
         } else if(startAngle < 270.0F) {
            startQuadrant = 3;
         } else {
            startQuadrant = 4;
         }

         if(endAngle == 0.0F) {
            endQuadrant = 4;
         } else if(endAngle <= 90.0F) {
            endQuadrant = 1;
         } else if(endAngle <= 180.0F) {
            endQuadrant = 2;
         } else if(endAngle <= 270.0F) {
            endQuadrant = 3;
         } else {
            endQuadrant = 4;
         }
      }

      // An end angle of exactly 0 is replaced by a full turn before its cap angle is normalised.
      if(endRadians <= startRadians && endRadians == 0.0F) {
         endRadians = 6.2831855F;
      }

      float sweepAngle = endAngle > startAngle?endAngle - startAngle:startAngle - endAngle;
      // Cap points are pulled in by 0 px for sweeps of at most 1 degree, 0.5 px for at most 2
      // degrees, and 1 px otherwise. Quadrants 1 and 4 shift x, and quadrants 3 and 4 shift y.
      // Example: a 45 degree sweep starting in quadrant 1 moves startEdgeX left by 1.
      float capInset = sweepAngle <= 1.0F?0.0F:(sweepAngle <= 2.0F?0.5F:1.0F);
      if(startQuadrant == 1 || startQuadrant == 4) {
         startEdgeX -= capInset;
      }

      if(startQuadrant == 4 || startQuadrant == 3) {
         startEdgeY -= capInset;
      }

      if(endQuadrant == 1 || endQuadrant == 4) {
         endEdgeX -= capInset;
      }

      if(endQuadrant == 4 || endQuadrant == 3) {
         endEdgeY -= capInset;
      }

      float startCapAngle = FastMath.normalizeAngle(startRadians);
      float endCapAngle = FastMath.normalizeAngle(endRadians);
      // Caps can reach into any quadrant, so they use one combined clip flag.
      boolean checkClip = checkClip1 || checkClip2 || checkClip3 || checkClip4;
      // Each cap's box is its edge point ± outer. The origin for the side test uses the
      // parity-shifted centre on the axes matching the quadrant. The final true and false
      // arguments tell the caps which side of the centre-to-edge line to fill.
      drawCap(canvas, surface, color, FastMath.round(startEdgeX - outer), FastMath.round(startEdgeY - outer), FastMath.round(startEdgeX + outer), FastMath.round(startEdgeY + outer), startQuadrant != 1 && startQuadrant != 4?centerX:centerXParity, startQuadrant != 4 && startQuadrant != 3?centerY:centerYParity, startEdgeX, startEdgeY, startCapAngle, stroke, strokeSq, outerSq, (float)feather, featherSq, mode, checkClip, startCap, true);
      drawCap(canvas, surface, color, FastMath.round(endEdgeX - outer), FastMath.round(endEdgeY - outer), FastMath.round(endEdgeX + outer), FastMath.round(endEdgeY + outer), endQuadrant != 1 && endQuadrant != 4?centerX:centerXParity, endQuadrant != 4 && endQuadrant != 3?centerY:centerYParity, endEdgeX, endEdgeY, endCapAngle, stroke, strokeSq, outerSq, (float)feather, featherSq, mode, checkClip, endCap, false);
      // The mask is built from angles truncated to whole degrees. It tells tracePixelIfVisible
      // whether each octant is empty, full, or bounded by an edge.
      int octantMask = PixelFlags.getOctantMask((int)startAngle, (int)endAngle);
      int firstX = FastMath.round(centerX);
      // As in drawCircle, lastY falls by one per column to keep the scan within one octant.
      int lastY = (int)centerY;

      // one octant is scanned, each pixel is mirrored into the octants covered by the arc
      for(int x = firstX + (evenDiameter?1:0); (float)x <= right; ++x) {
         // diagonalY marks where the scanned octant meets the diagonal. At or past it, a swapped
         // copy can coincide with the copy drawn just before it.
         int diagonalY = lastY - (evenDiameter?2:0);
         boolean found = false;

         // top is lowered to each column's first ring row (see below), so later columns skip the
         // empty rows above.
         for(int y = (int)top; y <= lastY; ++y) {
            float distanceSq = FastMath.distanceSquared(centerX, centerY, (float)x, (float)y);
            // A single test covers the whole band, fades included. Solid versus faded is decided
            // by the alpha below.
            if(distanceSq >= fadeInnerSq && distanceSq < fadeOuterSq) {
               if(!found) {
                  top = (float)y;
                  found = true;
               }

               int leftX = x - 1;
               // These are the reflections of (x, y) across the vertical and horizontal axes and
               // the two diagonals, using rounded doubled centre sums so that fractional centres
               // still land on whole pixels.
               int mirrorX = FastMath.round(2.0F * centerX) - x;
               int mirrorY = FastMath.round(2.0F * centerY) - y - 1;
               int swappedX = FastMath.round(centerX - centerY) + y;
               int swappedY = FastMath.round(centerY - centerX) + x - 1;
               int mirrorSwappedX = FastMath.round(centerX + centerY) - y - 1;
               int mirrorSwappedY = FastMath.round(centerY + centerX) - x;
               int alpha = 0;
               // Alpha stays 0, meaning solid, inside the ring. Outside it, alpha is the rounded
               // fade weight.
               if(distanceSq < innerRadiusSq || distanceSq > outerRadiusSq) {
                  alpha = FastMath.round(255.0F * (FastMath.absFloat(FastMath.sqrt(distanceSq) - midRadius) - stroke) / (float)feather);
               }

               // Each of the eight octants is tried with its own mirrored pixel and origin. Octant
               // N+1 is skipped in the first column or on the diagonal when octant N already drew
               // there, because those copies coincide.
               boolean drawn1 = tracePixelIfVisible(1, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerXParity, centerY, leftX, y, octantMask, mode, checkClip1, alpha);
               boolean drawn2 = x == firstX && drawn1?false:tracePixelIfVisible(2, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerX, centerY, mirrorX, y, octantMask, mode, checkClip2, alpha);
               boolean drawn3 = y >= diagonalY && drawn2?false:tracePixelIfVisible(3, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerX, centerYParity, swappedX, mirrorSwappedY, octantMask, mode, checkClip2, alpha);
               boolean drawn4 = x == firstX && drawn3?false:tracePixelIfVisible(4, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerX, centerYParity, swappedX, swappedY, octantMask, mode, checkClip3, alpha);
               boolean drawn5 = y >= diagonalY && drawn4?false:tracePixelIfVisible(5, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerX, centerYParity, mirrorX, mirrorY, octantMask, mode, checkClip3, alpha);
               boolean drawn6 = x == firstX && drawn5?false:tracePixelIfVisible(6, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerXParity, centerYParity, leftX, mirrorY, octantMask, mode, checkClip4, alpha);
               boolean drawn7 = y >= diagonalY && drawn6?false:tracePixelIfVisible(7, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerXParity, centerYParity, mirrorSwappedX, swappedY, octantMask, mode, checkClip4, alpha);
               // Octant 0 is drawn last and skipped where it would repeat the octant 1 pixel on
               // the diagonal or the octant 7 pixel in the first column.
               if((y < diagonalY || !drawn1) && (x != firstX || !drawn7)) {
                  tracePixelIfVisible(0, canvas, surface, color, startEdgeX, startEdgeY, endEdgeX, endEdgeY, centerXParity, centerY, mirrorSwappedX, mirrorSwappedY, octantMask, mode, checkClip1, alpha);
               }
            } else if(found) {
               break;
            }
         }

         --lastY;
      }
   }

   /**
    * Draws an ellipse outline whose integer stroke straddles the half-axes. The solid band is
    * filled with mirrored spans in two passes that meet near 45 degrees, and then both edges are
    * shaded column by column.
    */
   public static void drawEllipse(Canvas canvas, Surface surface, int width, int feather, int centerX, int centerY, int ellipseWidth, int ellipseHeight) {
      AlphaBlender.prepare(surface);
      // Example: width 4 gives halfStroke 2, and feather 3 gives margin 6. The extra 1 widens the
      // box past the fade.
      int halfStroke = width >> 1;
      int margin = feather + halfStroke + 1;
      int radiusX = ellipseWidth >> 1;
      int radiusY = ellipseHeight >> 1;
      int leftBand = centerX - radiusX - margin;
      int rightBand = centerX + radiusX + margin;
      int topBand = centerY - radiusY - margin;
      int bottomBand = centerY + radiusY + margin;
      if(!canvas.checkClipAndSetFlushLimits(surface, topBand, bottomBand)) {
         return;
      }
      boolean partialLeft = leftBand < Surface.getClipX1(surface);
      boolean partialRight = rightBand > Surface.getClipX2(surface);
      boolean partialTop = topBand < Surface.getClipY1(surface);
      boolean partialBottom = bottomBand > Surface.getClipY2(surface);
      boolean centerAboveClip = centerY < Surface.getClipY1(surface);
      boolean centerLeftOfClip = centerX < Surface.getClipX1(surface);
      boolean centerBelowClip = centerY > Surface.getClipY2(surface);
      boolean centerRightOfClip = centerX > Surface.getClipX2(surface);
      // Flag 1 guards the lower-right quadrant (x at or right of centre, rows at or below it)
      // where the spans and edges start. Flags 2 to 4 guard its mirrored quadrants.
      boolean checkClip1 = partialRight || partialBottom || centerAboveClip || centerLeftOfClip;
      boolean checkClip2 = partialRight || partialTop || centerBelowClip || centerLeftOfClip;
      boolean checkClip3 = partialLeft || partialTop || centerBelowClip || centerRightOfClip;
      boolean checkClip4 = partialLeft || partialBottom || centerAboveClip || centerRightOfClip;
      int firstX = centerX;
      int lastX = rightBand;
      int doubleCenterX = centerX << 1;
      int doubleCenterY = centerY << 1;
      // For even sizes the parity is 1, so mirroring subtracts one more. Example: ellipseWidth 10
      // gives radiusX 5 and a mirror of x equal to 2*centerX - x - 1.
      int xParity = (ellipseWidth + 1) % 2;
      int yParity = (ellipseHeight + 1) % 2;
      float outerRadiusX = (float)(radiusX + halfStroke);
      float outerRadiusY = (float)(radiusY + halfStroke);
      // The inner radius is the outer radius less width, plus 1, so the band covers width pixel
      // rows. Example: radius 20, width 4 gives outer 22 and inner 19.
      float innerRadiusX = outerRadiusX - (float)width + 1.0F;
      float innerRadiusY = outerRadiusY - (float)width + 1.0F;

      // solid part up to the 45 degree point, filled with vertical spans
      for(int x = firstX; x <= firstX + (lastX - firstX) * INV_SQRT2 && (float)x <= (float)centerX + outerRadiusX && outerRadiusX > 0.0F; ++x) {
         // Past the inner radius the inner edge has no point in this column, so the span starts at
         // the centre row.
         int innerY = (x < (float)centerX + innerRadiusX?(int)FastMath.ceil(edgeX(centerX, centerY, innerRadiusX, innerRadiusY, x)):centerY) - yParity;
         int outerY = (int)FastMath.ceil(edgeX(centerX, centerY, outerRadiusX, outerRadiusY, x)) - yParity;
         int mirrorX = doubleCenterX - x - xParity;
         int mirrorInnerY = doubleCenterY - innerY - yParity;
         int mirrorOuterY = doubleCenterY - outerY - yParity;
         // The surface's clip-check flag is saved, set for each quadrant's span, and restored
         // afterwards, so callers see it unchanged.
         boolean savedClipCheck = Surface.isClipCheckEnabled(surface);
         Surface.setClipCheckEnabled(surface, checkClip1);
         canvas.drawVLineAlgorithm(surface, x, innerY, outerY, true, false);
         Surface.setClipCheckEnabled(surface, checkClip2);
         canvas.drawVLineAlgorithm(surface, x, mirrorInnerY, mirrorOuterY, true, false);
         Surface.setClipCheckEnabled(surface, checkClip3);
         canvas.drawVLineAlgorithm(surface, mirrorX, mirrorInnerY, mirrorOuterY, true, false);
         Surface.setClipCheckEnabled(surface, checkClip4);
         canvas.drawVLineAlgorithm(surface, mirrorX, innerY, outerY, true, false);
         Surface.setClipCheckEnabled(surface, savedClipCheck);
      }

      // solid part past the 45 degree point, filled with horizontal spans
      for(int y = centerY; y <= centerY + (bottomBand - centerY) * INV_SQRT2 && (float)y <= (float)centerY + outerRadiusY && outerRadiusY > 0.0F; ++y) {
         int innerX = (y < (float)centerY + innerRadiusY?(int)FastMath.ceil(edgeY(centerX, centerY, innerRadiusX, innerRadiusY, y)):centerX) - xParity;
         int outerX = (int)FastMath.ceil(edgeY(centerX, centerY, outerRadiusX, outerRadiusY, y)) - xParity;
         int mirrorY = doubleCenterY - y - yParity;
         int mirrorInnerX = doubleCenterX - innerX - xParity;
         int mirrorOuterX = doubleCenterX - outerX - xParity;
         boolean savedClipCheck = Surface.isClipCheckEnabled(surface);
         Surface.setClipCheckEnabled(surface, checkClip1);
         canvas.drawHLineAlgorithm(surface, outerX, innerX, y, true, false);
         Surface.setClipCheckEnabled(surface, checkClip2);
         canvas.drawHLineAlgorithm(surface, innerX, outerX, mirrorY, true, false);
         Surface.setClipCheckEnabled(surface, checkClip3);
         canvas.drawHLineAlgorithm(surface, mirrorInnerX, mirrorOuterX, mirrorY, true, false);
         Surface.setClipCheckEnabled(surface, checkClip4);
         canvas.drawHLineAlgorithm(surface, mirrorInnerX, mirrorOuterX, y, true, false);
         Surface.setClipCheckEnabled(surface, savedClipCheck);
      }

      // anti-aliased outer and inner edges
      for(int x = firstX; x <= lastX; ++x) {
         int mirrorX = doubleCenterX - x - xParity;
         drawOuterEdge(canvas, x, mirrorX, centerX, centerY, outerRadiusX, outerRadiusY, outerRadiusX + (float)feather, outerRadiusY + (float)feather, feather, surface, doubleCenterX, doubleCenterY, yParity, checkClip1, checkClip2, checkClip3, checkClip4);
         drawInnerEdge(canvas, x, mirrorX, centerX, centerY, innerRadiusX, innerRadiusY, innerRadiusX - (float)feather, innerRadiusY - (float)feather, feather, surface, doubleCenterX, doubleCenterY, yParity, checkClip1, checkClip2, checkClip3, checkClip4);
      }
   }

   public static final void drawFilledCircle(Canvas canvas, Surface surface, int width, int feather, int centerX, int centerY) {
      AlphaBlender.prepare(surface);
      float stroke = (float)width / 2.0F;
      float outer = (float)feather + stroke;
      int minX = FastMath.floorToInt((float)centerX - outer);
      int maxX = (int)FastMath.ceil((float)centerX + outer);
      int minY = FastMath.floorToInt((float)centerY - outer);
      int maxY = (int)FastMath.ceil((float)centerY + outer);
      if(!canvas.checkClipAndSetFlushLimits(surface, minY, maxY)) {
         return;
      }
      float antialiasStart = FastMath.square(outer);
      float antialiasEnd = FastMath.square(stroke);

      for(int x = minX; x <= maxX; ++x) {
         for(int y = minY; y <= maxY; ++y) {
            float distance = FastMath.distanceSquared(centerX, centerY, x, y);
            if(distance < antialiasEnd) {
               canvas.checkAndDrawPixel(surface, surface.getColor(0), x, y, Surface.getMode(surface), true);
            } else if(distance >= antialiasEnd && distance < antialiasStart) {
               blendPixel(surface, x, y, FastMath.abs(FastMath.min(254, (int)(255.0F * ((FastMath.sqrt(distance) - stroke) / (float)feather)))), true);
            }
         }
      }
   }

   /**
    * Alpha counts away from full coverage, so the blender receives 255-alpha. Alpha 0 gives 255,
    * and alpha 254 gives 1.
    */
   private static void blendPixel(Surface surface, int x, int y, int alpha, boolean checkClip) {
      if(!checkClip || Surface.isPointInClip(surface, x, y)) {
         AlphaBlender.blend(x, y, 255 - alpha);
      }
   }

   /**
    * Returns whether the pixel was drawn, so callers can skip mirrored copies that coincide with
    * it. Octants that are empty or full in the mask need no geometry. In a partial octant, the
    * signs of crossProduct relative to the origin place the pixel against the start and end edges.
    */
   private static boolean tracePixelIfVisible(int octant, Canvas canvas, Surface surface, int color, float startX, float startY, float endX, float endY, float originX, float originY, int x, int y, int octantMask, int mode, boolean checkClip, int alpha) {
      int octantState = PixelFlags.getOctantState(octantMask, octant);
      boolean visible;
      if(PixelFlags.isOctantEmpty(octantState)) {
         visible = false;
      } else if(PixelFlags.isOctantFull(octantState)) {
         visible = true;
      } else {
         boolean boundedByStart = PixelFlags.isStartBounded(octantState);
         boolean boundedByEnd = PixelFlags.isEndBounded(octantState);
         float startSide = FastMath.crossProduct(originX, originY, startX, startY, x, y);
         float endSide = FastMath.crossProduct(originX, originY, endX, endY, x, y);
         boolean afterStart = startSide <= 0.0F;
         boolean beforeEnd = endSide >= 0.0F;
         // When both edges bound this octant and the end side value is below the start side value,
         // the arc wraps within the octant. A pixel is then kept if it satisfies either edge, not
         // both.
         if(boundedByStart && boundedByEnd && endSide < startSide) {
            visible = afterStart || beforeEnd;
         } else {
            visible = (!boundedByStart || afterStart) && (!boundedByEnd || beforeEnd);
         }
      }

      if(visible) {
         drawPixelOrBlend(canvas, surface, color, x, y, mode, checkClip, alpha);
      }

      return visible;
   }

   /**
    * A non-positive alpha means full coverage, so the pixel is drawn directly instead of blended.
    */
   private static void drawPixelOrBlend(Canvas canvas, Surface surface, int color, int x, int y, int mode, boolean checkClip, int alpha) {
      if(alpha <= 0) {
         canvas.checkAndDrawPixel(surface, color, x, y, mode, checkClip);
      } else {
         blendPixel(surface, x, y, alpha, checkClip);
      }
   }

   /**
    * Cap type 1 draws a round cap and 2 a square cap. Any other value draws nothing.
    */
   private static void drawCap(Canvas canvas, Surface surface, int color, int minX, int minY, int maxX, int maxY, float originX, float originY, float capX, float capY, float capAngle, float stroke, float strokeSq, float outerSq, float feather, float featherSq, int mode, boolean checkClip, int capType, boolean startSide) {
      switch(capType) {
      case 1:
         drawRoundCap(canvas, surface, color, minX, minY, maxX, maxY, originX, originY, capX, capY, stroke, strokeSq, outerSq, feather, mode, checkClip, startSide);
         break;
      case 2:
         drawSquareCap(canvas, surface, color, minX, minY, maxX, maxY, originX, originY, capX, capY, stroke, feather, featherSq, capAngle, checkClip, startSide);
         break;
      default:
         break;
      }
   }

   /**
    * Only the fade of the square end is drawn, never a solid part, so a zero feather returns at
    * once. The segment runs through the cap point along (cos, -sin) of the cap angle, one stroke
    * to each side, which is the radial direction across the ring.
    */
   private static void drawSquareCap(Canvas canvas, Surface surface, int color, int minX, int minY, int maxX, int maxY, float originX, float originY, float capX, float capY, float stroke, float feather, float featherSq, float capAngle, boolean checkClip, boolean startSide) {
      if(feather <= 0.0F) {
         return;
      }
      float cosAngle = FastMath.cos(capAngle);
      float negSinAngle = -FastMath.sin(capAngle);
      float offsetX1 = capX + cosAngle * stroke;
      float offsetY1 = capY + negSinAngle * stroke;
      float offsetX2 = capX - cosAngle * stroke;
      float offsetY2 = capY - negSinAngle * stroke;

      for(int x = minX; x <= maxX; ++x) {
         for(int y = minY; y <= maxY; ++y) {
            float dist = FastMath.segmentDistanceSquared(x, y, offsetX1, offsetY1, offsetX2, offsetY2);
            if(dist < featherSq) {
               float side = FastMath.crossProduct(originX, originY, capX, capY, x, y);
               // The cross-product sign keeps only pixels on the outer side of the centre-to-edge
               // line, beyond the arc end. The start and end caps use opposite signs.
               if(startSide && side > 0.0F || !startSide && side < 0.0F) {
                  // Because dist is below feather², the weight stays below 255. Example: feather 2
                  // and dist 1 give 127.
                  blendPixel(surface, x, y, FastMath.abs((int)(255.0F * FastMath.sqrt(dist) / feather)), checkClip);
               }
            }
         }
      }
   }

   /**
    * Draws a half-disc of radius stroke, faded out to the outer radius, on the far side of the
    * centre-to-edge line.
    */
   private static void drawRoundCap(Canvas canvas, Surface surface, int color, int minX, int minY, int maxX, int maxY, float originX, float originY, float capX, float capY, float stroke, float strokeSq, float outerSq, float feather, int mode, boolean checkClip, boolean startSide) {
      for(int x = minX; x <= maxX; ++x) {
         for(int y = minY; y <= maxY; ++y) {
            float dist = FastMath.distanceSquared(x, y, capX, capY);
            float side = FastMath.crossProduct(originX, originY, capX, capY, x, y);
            if(startSide && side > 0.0F || !startSide && side < 0.0F) {
               // 256 marks a pixel outside the cap, 0 means solid, and the fade range is 1..254.
               // With feather 0, outerSq equals strokeSq, so the division branch is never reached.
               int shade = 256;
               if(dist <= strokeSq) {
                  shade = 0;
               } else if(dist <= outerSq) {
                  shade = FastMath.abs(FastMath.min(254, FastMath.round(255.0F * (FastMath.sqrt(dist) - stroke) / feather)));
               }

               if(shade < 256) {
                  drawPixelOrBlend(canvas, surface, color, x, y, mode, checkClip, shade);
               }
            }
         }
      }
   }

   /**
    * For each row between the outer edge and the ellipse grown by feather, the code tries steps
    * grown ellipses and keeps the one whose x at that row is nearest the pixel. Alpha is that
    * growth over feather. Example: feather 2 gives 8 steps of 0.25, and a best step of 4 gives
    * offset 1 and alpha 127.
    */
   private static final void drawOuterEdge(Canvas canvas, int x, int mirrorX, int centerX, int centerY, float radiusX, float radiusY, float limitRadiusX, float limitRadiusY, int feather, Surface surface, int doubleCenterX, int doubleCenterY, int yParity, boolean checkClip1, boolean checkClip2, boolean checkClip3, boolean checkClip4) {
      if(feather <= 0) {
         return;
      }
      if(x > centerX + limitRadiusX) {
         return;
      }
      int bestStep = -1;
      // There are 2*feather² steps, capped at 255. The work per row grows with that count.
      int steps = FastMath.min(FastMath.squareInt(feather) << 1, 255);
      float stepSize = (float)feather / (1.0F * (float)steps);
      int firstY = x < centerX + radiusX?(int)FastMath.ceil(edgeX(centerX, centerY, radiusX, radiusY, x)):centerY;
      int lastY = (int)edgeX(centerX, centerY, limitRadiusX, limitRadiusY, x) - yParity;

      for(int y = firstY; y <= lastY; ++y) {
         float bestDistance = Float.MAX_VALUE;

         // find the grown ellipse passing closest to this pixel
         for(int step = 0; step < steps; ++step) {
            float offset = stepSize * (float)step;
            float distance = FastMath.absFloat((float)x - edgeY(centerX, centerY, radiusX + offset, radiusY + offset, y));
            if(distance < bestDistance) {
               bestDistance = distance;
               bestStep = step;
            }
         }

         int mirrorY = doubleCenterY - y - yParity;
         int alpha = FastMath.abs(FastMath.min(254, (int)(255.0F * FastMath.absFloat(stepSize * (float)bestStep / (float)feather))));
         blendPixel(surface, x, y, alpha, checkClip1);
         // Copies on the centre row or column would land on the pixel itself, so they are skipped
         // to avoid blending twice.
         if(mirrorY != y) {
            blendPixel(surface, x, mirrorY, alpha, checkClip2);
            if(mirrorX != x) {
               blendPixel(surface, mirrorX, mirrorY, alpha, checkClip3);
            }
         }

         if(mirrorX != x) {
            blendPixel(surface, mirrorX, y, alpha, checkClip4);
         }
      }
   }

   /**
    * Mirror of drawOuterEdge for the inside of the band. It tries shrunk ellipses between the
    * ellipse shrunk by feather and the inner edge. Here steps is 2*feather² with no cap, for
    * example 18 for feather 3.
    */
   private static final void drawInnerEdge(Canvas canvas, int x, int mirrorX, int centerX, int centerY, float radiusX, float radiusY, float limitRadiusX, float limitRadiusY, int feather, Surface surface, int doubleCenterX, int doubleCenterY, int yParity, boolean checkClip1, boolean checkClip2, boolean checkClip3, boolean checkClip4) {
      if(feather <= 0) {
         return;
      }
      if(x > centerX + radiusX) {
         return;
      }
      int bestStep = -1;
      int steps = FastMath.squareInt(feather) << 1;
      float stepSize = (float)feather / (1.0F * (float)steps);
      int lastY = (int)FastMath.ceil(edgeX(centerX, centerY, radiusX, radiusY, x)) - yParity;

      // Rows start at the shrunk ellipse's edge, or at the centre row once the column lies beyond
      // the shrunk radius, and end at the inner edge.
      for(int y = x < centerX + limitRadiusX?(int)edgeX(centerX, centerY, limitRadiusX, limitRadiusY, x):centerY; y <= lastY; ++y) {
         float bestDistance = Float.MAX_VALUE;

         // find the shrunk ellipse passing closest to this pixel
         for(int step = 0; step < steps; ++step) {
            float offset = stepSize * (float)step;
            float distance = FastMath.absFloat((float)x - edgeY(centerX, centerY, radiusX - offset, radiusY - offset, y));
            if(distance < bestDistance) {
               bestDistance = distance;
               bestStep = step;
            }
         }

         int mirrorY = doubleCenterY - y - yParity;
         int alpha = FastMath.abs(FastMath.min(254, (int)(255.0F * FastMath.absFloat(stepSize * (float)bestStep / (float)feather))));
         blendPixel(surface, x, y, alpha, checkClip1);
         if(mirrorY != y) {
            blendPixel(surface, x, mirrorY, alpha, checkClip2);
            if(mirrorX != x) {
               blendPixel(surface, mirrorX, mirrorY, alpha, checkClip3);
            }
         }

         if(mirrorX != x) {
            blendPixel(surface, mirrorX, y, alpha, checkClip4);
         }
      }
   }

   /** Y coordinate of the ellipse at the given x. */
   private static float edgeX(int centerX, int centerY, float radiusX, float radiusY, int x) {
      // Returns the lower half only (the positive root). The argument of the root turns negative
      // once |x-centerX| exceeds radiusX, so callers keep x within the radius. Example: centre
      // (0,0), radii 5 and 3, x=3 gives sqrt(0.64*9)=2.4.
      return FastMath.sqrt((1.0F - (float)FastMath.squareInt(x - centerX) / FastMath.square(radiusX)) * FastMath.square(radiusY)) + (float)centerY;
   }

   /** X coordinate of the ellipse at the given y. */
   private static float edgeY(int centerX, int centerY, float radiusX, float radiusY, int y) {
      // Returns the right half only, the positive root in x for a row y. Example: centre (0,0),
      // radii 5 and 3, y=0 gives 5.
      return FastMath.sqrt((1.0F - (float)FastMath.squareInt(y - centerY) / FastMath.square(radiusY)) * FastMath.square(radiusX)) + (float)centerX;
   }
}
