package ej.microui.display;

/**
 * A MicroUI graphics context of the application: the image it draws into and its drawing state.
 */
public interface MicroUIGraphicsContext extends MicroUIImage {

	/**
	 * Gets the color set by the application, in ARGB.
	 */
	int getMicroUIColor();

	/**
	 * The color is ARGB, like getMicroUIColor.
	 */
	void setMicroUIColor(int color);

	/**
	 * Gets the color really drawn on the display for the current color.
	 */
	int getRenderingColor();

	/**
	 * The clip is held as the two corners X1, Y1 and X2, Y2.
	 */
	int getClipX1();

	int getClipX2();

	int getClipY1();

	int getClipY2();

	void setClip(int x, int y, int width, int height);

	void intersectClip(int x, int y, int width, int height);

	void configureClip(boolean clipEnable);

	boolean isClipEnabled();

	/**
	 * Takes a position with a width and height, whereas isRectangleInClip takes two corners.
	 */
	boolean isRegionInClip(int x, int y, int width, int height);

	boolean isRectangleInClip(int x0, int y0, int x1, int y1);

	boolean isHorizontalLineInClip(int x1, int x2, int y);

	boolean isVerticalLineInClip(int y1, int y2, int x);

	boolean isPointInClip(int x, int y);

	/**
	 * Checks whether the source region of the image overlaps the destination in this context.
	 */
	boolean regionsOverlap(MicroUIImage image, int regionX, int regionY, int width, int height, int destX, int destY);

	int getEllipsisWidth();

	/**
	 * Reading clears the flags, so a second call returns only the flags set since the first one.
	 */
	int getAndClearDrawingLogFlags();

	void reportWarning(int warning);

	void reportError(int error);

	/**
	 * Asks whether the context may be drawn now.
	 */
	boolean requestDrawing();
}
