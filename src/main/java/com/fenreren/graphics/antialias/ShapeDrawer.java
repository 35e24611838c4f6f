package com.fenreren.graphics.antialias;

import com.fenreren.graphics.MathUtils;

import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.PixelBits;

public class ShapeDrawer {

    /**
     * Both endpoints are drawn inclusive. A zero-length line (equal points) takes the horizontal
     * branch.
     */
    public static void drawLine(AbstractGraphicsEngine screenDrawer, GraphicsContextOps gcOps, int x1, int y1, int x2, int y2) {
        boolean checkClipping = true;
        
        // Draw horizontal or vertical lines directly
        if (y1 == y2) {
            screenDrawer.drawHLineAlgorithm(gcOps, x1, x2, y2, checkClipping);
            return;
        }
        if (x1 == x2) {
            screenDrawer.drawVLineAlgorithm(gcOps, x1, y1, y2 , checkClipping);
            return;
        }
        
        int color = GraphicsContextOps.getColor(gcOps);
           
        int dx, dy, stepX, stepY, accumulator;

        dx = x2 - x1;
        dy = y2 - y1;
        // With dx or dy zero the step is -1, but the axis-aligned cases have already returned, so
        // that never happens here.
        stepX = (dx > 0) ? +1 : -1;
        stepY = (dy > 0) ? +1 : -1;
        
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
           
        screenDrawer.checkAndDrawPixel(gcOps, x1, y1, color, checkClipping);
        int x = x1;
        int y = y1;
        
        if (dx > dy) {
            // Step along the X-axis
            accumulator = dx >> 1;
            for( int i = 1; i<= dx; i++) {
                x += stepX;
                accumulator += dy;
                if( accumulator >= dx) {
                    accumulator -= dx;
                    y += stepY;
                }
                screenDrawer.checkAndDrawPixel(gcOps, x, y, color, checkClipping);
            }
        }
        /* Step along the Y-axis */
        else {
            // Same error scheme with the axes swapped, for lines steeper than 45 degrees.
            accumulator = dy >> 1;
            for( int i = 1; i<= dy; i++) {
                y += stepY;
                accumulator += dx;
                if( accumulator >= dy) {
                  accumulator -= dy;
                  x += stepX;
                }
                screenDrawer.checkAndDrawPixel(gcOps, x, y, color, checkClipping);
            }
        }
    }
    
    
    /**
     * Draws a circle whose centre is passed as a parameter considering the
     * Bresenham algorithm.
     * 
     * @param x the x-position of the center of the circle to be drawn
     * @param y the y-position of the center of the circle to be drawn
     * @param diameter the diameter of the circle
     */
    public static void drawCircle(AbstractGraphicsEngine screenDrawer, GraphicsContextOps gcOps, int x, int y, int diameter) {
        int radius, x1, y1, x2, y2, xOffset, yOffset, err, color;
        // Odd diameters lose their low bit here; x2 - radius is x for odd diameters and x - 1 for
        // even ones, so the right and bottom halves shift left and up by one pixel on even
        // diameters.
        radius = diameter >> 1;
        color = GraphicsContextOps.getColor(gcOps);
        y1 = y - radius;
        x1 = x - radius;
        y2 = y1 + diameter - 1;
        x2 = x1 + diameter - 1;
        xOffset = 0;
        yOffset = radius;
        // Error term scaled by 4 to stay in integers: it starts at 5 - 4r.
        err = 5 - (radius << 2);
        boolean checkClipping = true;
        
        // one octant is computed, the other seven are mirrored
        while (xOffset < yOffset) {
            screenDrawer.checkAndDrawPixel(gcOps, xOffset + x2 - radius, yOffset + y2 - radius, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, yOffset + x2 - radius, xOffset + y2 - radius, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, -xOffset + x, yOffset + y2 - radius, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, -yOffset + x, xOffset + y2 - radius, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, xOffset + x2 - radius, -yOffset + y, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, yOffset + x2 - radius, -xOffset + y, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, -xOffset + x, -yOffset + y, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, -yOffset + x, -xOffset + y, color, checkClipping);
            
            if (err > 0) {
                err -= yOffset << 3;
                yOffset--;
            }
            xOffset++;
            err += (xOffset << 3) + 4;
        }
        
        screenDrawer.checkAndDrawPixel(gcOps, x2 - radius + xOffset, y2 - radius + yOffset, color, checkClipping);
        screenDrawer.checkAndDrawPixel(gcOps, x - xOffset, y2 - radius + yOffset, color, checkClipping);
        screenDrawer.checkAndDrawPixel(gcOps, x2 - radius + xOffset, y - yOffset, color, checkClipping);
        screenDrawer.checkAndDrawPixel(gcOps, x - xOffset, y - yOffset, color, checkClipping);
    }


    /**
     * Draws the ellipse whose center, width and height are passed as
     * parameters, using the Bresenham algorithm.
     * 
     * @param xCenter The x-position of the center of the ellipse to be drawn
     * @param yCenter The y-position of the center of the ellipse to be drawn
     * @param width The width in pixel of the ellipse
     * @param height The height in pixel of the ellipse
     */
    public static void drawEllipse(AbstractGraphicsEngine screenDrawer, GraphicsContextOps gcOps, int xCenter, int yCenter, int width, int height) {
        int color = GraphicsContextOps.getColor(gcOps);
        boolean checkClipping = true;
        
        int x0 = xCenter - (width >> 1);
        int y0 = yCenter - (height >> 1);
        
        int x1 = x0 + width - 1;
        int y1 = y0 + height - 1;
        
        int a = MathUtils.abs(x1-x0);     /* diameter */
        int b = MathUtils.abs(y1-y0);
        int b1 = b&1;
        
        // Error terms grow with a*b*b and b*a*a, so large ellipses can overflow int.
        int dx = 4*(1-a)*b*b, dy = 4*(b1+1)*a*a;   /* error increment */
        int err = dx+dy+b1*a*a, e2; /* error of 1.step */

        // Width and height are never negative here, so these swaps only run if width or height is
        // 0 or negative.
        if (x0 > x1) { x0 = x1; x1 += a; }        /* if called with swapped points */
        if (y0 > y1) y0 = y1;                     /* .. exchange them */
        // Starts at the vertical middle; for odd b, y1 sits one row above so both centre rows are
        // drawn.
        y0 += (b+1)/2;  
        y1 = y0-b1;   /* starting pixel */
        a *= 8*a; 
        b1 = 8*b*b;
        
        do {
            screenDrawer.checkAndDrawPixel(gcOps, x1, y0, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, x0, y0, color, checkClipping); 
            screenDrawer.checkAndDrawPixel(gcOps, x0, y1, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, x1, y1, color, checkClipping);
            e2 = 2*err;
            // The y and x steps are independent tests, so one iteration can move diagonally.
            if (e2 <= dy) { y0++; y1--; err += dy += a; }  /* y step */ 
            if (e2 >= dx || 2*err > dy) { x0++; x1--; err += dx += b1; } /* x step */
        } while (x0 <= x1);

        while (y0-y1 <= b) {  /* too early stop of flat ellipses a=1 */
            screenDrawer.checkAndDrawPixel(gcOps, x0-1, y0, color, checkClipping); /* -> finish tip of ellipse */
            screenDrawer.checkAndDrawPixel(gcOps, x1+1, y0++, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, x0-1, y1, color, checkClipping);
            screenDrawer.checkAndDrawPixel(gcOps, x1+1, y1--, color, checkClipping);
        }
    }
    
    
    /**
     * Draws the part of the ellipse whose center, width and height are passed
     * as parameters that lies between the start and end angles, using the
     * Bresenham algorithm.
     * 
     * @param xCenter The x-position of the center of the ellipse to be drawn
     * @param yCenter The y-position of the center of the ellipse to be drawn
     * @param width The width in pixel of the ellipse
     * @param height The height in pixel of the ellipse
     * @param startDegree The start angle in degrees
     * @param endDegree The end angle in degrees
     */
    public static void drawRotatedEllipse(AbstractGraphicsEngine screenDrawer, GraphicsContextOps gcOps, int xCenter, int yCenter, int width, int height, float startDegree, float endDegree) {
        
        int color = GraphicsContextOps.getColor(gcOps);
    	
    	int wDiv2 = width >> 1;
    	int hDiv2 = height >> 1;
    	
    	double startRadian = startDegree * Math.PI / 180;
    	double endRadian = endDegree * Math.PI / 180;
    	
    	// The y axis points down, so sine is negated: 90 degrees gives yStart = -hDiv2, above the
    	// centre.
    	int xStart = (int) (MathUtils.cos(startRadian) * wDiv2);
    	int xEnd = (int) (MathUtils.cos(endRadian) * wDiv2);
    	int yStart = (int) (- MathUtils.sin(startRadian) * hDiv2);
    	int yEnd = (int) (- MathUtils.sin(endRadian) * hDiv2);
    					
    	int x0 = xCenter - wDiv2;
    	int y0 = yCenter - hDiv2;

    	int x1 = x0 + width - 1;
    	int y1 = y0 + height - 1;

    	// Compared as shorts so the vertical clip test works in 16-bit coordinates.
    	if ((short) PixelBits.max(y0, GraphicsContextOps.getClipY1(gcOps)) > (short) PixelBits.min(y1, GraphicsContextOps.getClipY2(gcOps)))
    	{
    		return; // entirely outside the vertical clip
    	}
    	
    	boolean partlyOutsideClip = false;
    	if (!GraphicsContextOps.isRectInClip(gcOps, x0, y0, x1, y1))
    	{
    		partlyOutsideClip = true;
    	}
    	
    	boolean checkClipping;
    	checkClipping = true;
    	// Clip checking is always turned on for every plotted pixel; the isRectInClip result is
    	// not used.
    	GraphicsContextOps.setClipEnabled(gcOps, checkClipping);
    	
    	int w = width;
    	// Unlike drawEllipse, width is used as the diameter while height is reduced by 1.
    	int h = height - 1;		

    	int b1 = h & 1;
    	
    	/*	error increment */
    	int dx = (1 - w) * h * h << 2;
    	int dy = (b1 + 1) * w * w << 2;
    	
    	/*	error of 1.step */
    	int err = dx + dy + b1 * w * w;
    	int e2;		
    			
    					
    	if (x0 > x1)
    	{
    		x0 = x1;
    		x1 += w; 
    	}
    	
    	if (y0 > y1)
    		y0 = y1;
    	
    	/*	starting pixel */
    	y0 += (h + 1) / 2;
    	y1 = y0 - b1;
    	
    	/*	error increments per step */
    	w *= 8 * w;
    	h *= 8 * h;

    	// per quarter: whether a bounding angle crosses it, or whether it is drawn whole
    	boolean startBeforeEnd = (startDegree - endDegree) < 0;
    	boolean isLowerRightCrossed = (xStart > 0 && yStart > 0) || (xEnd > 0 && yEnd > 0);
    	boolean isLowerRightFull = endDegree <= 360 - 45 && startDegree <= endDegree;
    	boolean startInLowerRight = yStart > 0 && xStart > 0;
    	boolean endInLowerRight = yEnd > 0 && xEnd > 0;
    	boolean oneRayInLowerRight = startInLowerRight ^ endInLowerRight;
    	boolean isLowerLeftCrossed = (xStart < 0 && yStart > 0) || (xEnd < 0 && yEnd > 0);
    	boolean isLowerLeftFull = endDegree < 225 && startDegree <= endDegree || startDegree > 225 && (endDegree < 225 || endDegree >= startDegree);
    	boolean startInLowerLeft = yStart > 0 && -xStart > 0;
    	boolean endInLowerLeft = yEnd > 0 && -xEnd > 0;
    	boolean oneRayInLowerLeft = startInLowerLeft ^ endInLowerLeft;
    	boolean isUpperRightCrossed = (xStart > 0 && yStart < 0) || (xEnd > 0 && yEnd < 0);
    	boolean isUpperRightFull = startDegree >= 90 - 45 && (endDegree >= startDegree || endDegree <= 90 - 45) || (startDegree == endDegree) && (startDegree == 0);
    	boolean startInUpperRight = -yStart > 0 && xStart > 0;
    	boolean endInUpperRight = -yEnd > 0 && xEnd > 0;
    	boolean oneRayInUpperRight = startInUpperRight ^ endInUpperRight;
    	boolean isUpperLeftCrossed = (xStart < 0 && yStart < 0) || (xEnd < 0 && yEnd < 0);
    	boolean isUpperLeftFull = endDegree < 135 && startDegree <= endDegree || startDegree > 135 && (endDegree < 135 || endDegree >= startDegree);
    	boolean startInUpperLeft = -yStart > 0 && -xStart > 0;
    	boolean endInUpperLeft = -yEnd > 0 && -xEnd > 0;
    	boolean oneRayInUpperLeft = startInUpperLeft ^ endInUpperLeft;

    	/* pixel loop */
    	do
    	{
    		// lower right
    		if (isLowerRightCrossed) {
    			// Compares the pixel to the ray through (xStart, yStart) by cross multiplying;
    			// this is only evaluated when startInLowerRight makes yStart nonzero, so it cannot
    			// divide by zero.
    			boolean case1 = startInLowerRight && x1 - xCenter <= (y0 - yCenter) * xStart / yStart;
    			boolean case2 = endInLowerRight && x1 - xCenter >= (y0 - yCenter) * xEnd / yEnd;
    			// A pixel is drawn when it lies on exactly one side of a bounding ray, matched
    			// against whether the arc wraps or only one ray lies in this quarter.
    			if ((case1 ^ case2) == (startBeforeEnd || oneRayInLowerRight)) {
    				screenDrawer.checkAndDrawPixel(gcOps, x1, y0, color, checkClipping);
    			}
    		} else if (isLowerRightFull) {
    			screenDrawer.checkAndDrawPixel(gcOps, x1, y0, color, checkClipping);
    		}

    		// lower left
    		if (isLowerLeftCrossed) {
    			boolean case1 = startInLowerLeft && x0 - xCenter <= (y0 - yCenter) * xStart / yStart; 
    			boolean case2 = endInLowerLeft && x0 - xCenter >= (y0 - yCenter) * xEnd / yEnd;
    			if ((case1 ^ case2) == (startBeforeEnd || oneRayInLowerLeft)) {
    				screenDrawer.checkAndDrawPixel(gcOps, x0, y0, color, checkClipping);
    			}
    		} else if (isLowerLeftFull) {
    			screenDrawer.checkAndDrawPixel(gcOps, x0, y0, color, checkClipping);
    		}

    		// upper left
    		if (isUpperLeftCrossed) {
    			boolean case1 = startInUpperLeft && -(x0 - xCenter) <= -(y1 - yCenter) * xStart / yStart; 
    			boolean case2 = endInUpperLeft && -(x0 - xCenter) >= -(y1 - yCenter) * xEnd / yEnd;
    			if ((case1 ^ case2) == (startBeforeEnd || oneRayInUpperLeft)) {
    				screenDrawer.checkAndDrawPixel(gcOps, x0, y1, color, checkClipping);
    			}
    		} else if (isUpperLeftFull) {
    			screenDrawer.checkAndDrawPixel(gcOps, x0, y1, color, checkClipping);
    		}

    		// upper right
    		if (isUpperRightCrossed) {
    			boolean case1 = startInUpperRight && -(x1 - xCenter) <= -(y1 - yCenter) * xStart / yStart;
    			boolean case2 = endInUpperRight && -(x1 - xCenter) >= -(y1 - yCenter) * xEnd / yEnd;
    			if ((case1 ^ case2) == (startBeforeEnd || oneRayInUpperRight)) {
    				screenDrawer.checkAndDrawPixel(gcOps, x1, y1, color, checkClipping);
    			}
    		} else if (isUpperRightFull) {
    			screenDrawer.checkAndDrawPixel(gcOps, x1, y1, color, checkClipping);
    		}

    		/*	error value e_xy */
    		e2 = 2 * err;

    		/*	y step */
    		if (e2 <= dy)
    		{
    			y0++;
    			y1--;
    			err += dy += w;
    		}
    				
    		/*	x step */
    		if (e2 >= dx || 2 * err > dy)
    		{
    			x0++;
    			x1--;
    			err += dx += h;
    		}
    	} while (x0 <= x1);

    	/*	too early stop of flat ellipses: the whole ellipse finishes its tips */
    	while (startDegree == endDegree && y0 - y1 <= height - 1)
    	{
    		screenDrawer.checkAndDrawPixel(gcOps, x0 - 1, y0, color, checkClipping);
    		screenDrawer.checkAndDrawPixel(gcOps, x1 + 1, y0++, color, checkClipping);
    		screenDrawer.checkAndDrawPixel(gcOps, x0 - 1, y1, color, checkClipping);
    		screenDrawer.checkAndDrawPixel(gcOps, x1 + 1, y1--, color, checkClipping);
    	}
    }

}
