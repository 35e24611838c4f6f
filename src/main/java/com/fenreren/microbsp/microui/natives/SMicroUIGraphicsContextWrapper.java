/*
 * Reads a mapped byte array as a MicroUI graphics context by reusing the image wrapper's mapping
 * with a different native structure. map builds that structure, hands it to the display system's
 * preDraw, and returns it. Color, clip, log-flag, warning and error calls delegate to
 * GraphicsContextOps or GraphicsSupport on that structure; those that change it then call update.
 * The clip tests compare against inclusive bounds X1..X2 and Y1..Y2.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.GraphicsSupport;
import com.fenreren.graphics.NativeStructures;
import com.fenreren.graphics.SpriteHeader;

import runtime.memory.NativeBuffer;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;

public class SMicroUIGraphicsContextWrapper extends SMicroUIImageWrapper  implements MicroUIGraphicsContext{

	@Override
	public GraphicsContextOps map(byte[] aContent) {
		// super.map stores the array, releases the previous one and calls createNativeImage, which
		// resolves to the override below.
		super.map(aContent);
		GraphicsContextOps res = getSMicroUIGraphicsContext();
		// preDraw runs on every remap, before the context is returned to the caller.
		NSystemDisplay.getDisplaySystem().preDraw(res);
		return res;
	}
	
	@Override
	SpriteHeader createNativeImage(NativeBuffer buffer) {
		return NativeStructures.getSMicroUIGraphicsContext(buffer);
	}

	public GraphicsContextOps getSMicroUIGraphicsContext() {
		return (GraphicsContextOps)super.getSMicroUIImage();
	}
	
	@Override
	public int getMicroUIColor() {
		return GraphicsContextOps.getColor(getSMicroUIGraphicsContext());
	}

	@Override
	public void setMicroUIColor(int color) {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		GraphicsContextOps.setColor(sgc, color);
		GraphicsContextOps.update(sgc);
	}
	
	@Override
	public int getRenderingColor() {
		// Converts the stored ARGB color into the value the display actually draws with.
		return LLUIDisplay.Instance.convertARGBColorToColorToDraw(getMicroUIColor());
	}

	@Override
	public int getClipX1() {
		return GraphicsContextOps.getClipX1(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipX2() {
		return GraphicsContextOps.getClipX2(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipY1() {
		return GraphicsContextOps.getClipY1(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipY2() {
		return GraphicsContextOps.getClipY2(getSMicroUIGraphicsContext());
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		GraphicsSupport.setClip(sgc, x, y, width, height);
		GraphicsContextOps.update(sgc);
	}

	@Override
	public void intersectClip(int x, int y, int width, int height) {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		GraphicsSupport.intersectClip(sgc, x, y, width, height);
		GraphicsContextOps.update(sgc);
	}

	@Override
	public void configureClip(boolean clipEnable) {
		GraphicsSupport.configureClip(getSMicroUIGraphicsContext(), clipEnable);
	}

	@Override
	public boolean isClipEnabled() {
		return GraphicsSupport.isClipEnabled(getSMicroUIGraphicsContext());
	}

	@Override
	public boolean isRegionInClip(int x, int y, int width, int height) {
		// Width and height become inclusive ends: with a clip of 0..99, x=95 and width=5 give
		// 95..99 and pass, while width=6 reaches 100 and fails.
		return isRangeContained(getClipX1(), getClipX2(), x, x + width - 1) && isRangeContained(getClipY1(), getClipY2(), y, y + height - 1);
	}

	@Override
	public boolean isRectangleInClip(int x0, int y0, int x1, int y1) {
		// The corners are already inclusive, so they are passed without adjustment.
		return isRangeContained(getClipX1(), getClipX2(), x0, x1) && isRangeContained(getClipY1(), getClipY2(), y0, y1);
	}

	@Override
	public boolean isHorizontalLineInClip(int x1, int x2, int y) {
		return isRangeContained(getClipX1(), getClipX2(), x1, x2) && isValueInRange(getClipY1(), getClipY2(), y);
	}

	@Override
	public boolean isVerticalLineInClip(int y1, int y2, int x) {
		return isValueInRange(getClipX1(), getClipX2(), x) && isRangeContained(getClipY1(), getClipY2(), y1, y2);
	}

	@Override
	public boolean isPointInClip(int x, int y) {
		return isValueInRange(getClipX1(), getClipX2(), x) && isValueInRange(getClipY1(), getClipY2(), y);
	}

	/**
	 * Tells if the provided image is the image of this graphics context and the
	 * destination position lies inside the provided region.
	 *
	 * @param image
	 *            The image to test overlapping with graphics context area.
	 * @param regionX
	 *            Provided region X position.
	 * @param regionY
	 *            Provided region Y position.
	 * @param width
	 *            Provided region width.
	 * @param height
	 *            Provided region height.
	 * @param destX
	 *            Destination X position.
	 * @param destY
	 *            Destination Y position.
	 * @return <code>true</code> if the regions overlap, <code>false</code> otherwise.
	 */
	@Override
	public boolean regionsOverlap(MicroUIImage image, int regionX, int regionY, int width, int height, int destX, int destY) {
		// Overlap needs the same image; then destY strictly inside the region's rows suffices,
		// while on the region's first row destX must lie strictly between regionX and
		// regionX+width. With regionY=10 and height=5, destY 11..14 overlap; destY=10 with
		// destX=regionX does not.
		if (image.getImage().equals(getImage()) && ((destY > regionY && destY < regionY + height) || (destY == regionY && destX > regionX && destX < regionX + width))) {
			return true;
		}
		return false;
	}

	@Override
	public int getEllipsisWidth() {
		return GraphicsSupport.getEllipsisWidth(getSMicroUIGraphicsContext());
	}

	@Override
	public int getAndClearDrawingLogFlags() {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		// Reading clears the flags in the structure, and update writes that cleared state back.
		int flags =  GraphicsContextOps.getAndClearDrawingLogFlags(sgc);
		GraphicsContextOps.update(sgc);
		return flags;
	}

	@Override
	public void reportWarning(int warning) {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		GraphicsContextOps.reportWarning(sgc, warning);
		GraphicsContextOps.update(sgc);
	}

	@Override
	public void reportError(int error) {
		GraphicsContextOps sgc = getSMicroUIGraphicsContext();
		GraphicsContextOps.reportError(sgc, error);
		GraphicsContextOps.update(sgc);
	}

	@Override
	public boolean requestDrawing() {
		// A closed context refuses drawing before the display is asked.
		if (GraphicsSupport.isClosed(getSMicroUIGraphicsContext())) {
			return false;
		}
		// An LCD context lets the display system decide; any other context draws while it is not
		// closed.
		if (isLCD()) {
			return NSystemDisplay.getDisplaySystem().requestDrawing();
		} else {
			return !isClosed();
		}
	}

	/**
	 * @return <code>true</code> if segment 2 is contained by segment 1, <code>false</code> otherwise
	 */
	private static boolean isRangeContained(int start1, int stop1, int start2, int stop2) {
		// Both segments are inclusive, so start2=stop1 still counts as contained.
		if (start2 >= start1 && stop2 <= stop1) {
			return true;
		}
		return false;
	}
	
	private static boolean isValueInRange(int start1, int stop1, int value) {
		if (value >= start1 && value <= stop1) {
			return true;
		}
		return false;
	}

}
