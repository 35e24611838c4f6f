/*
 * Rasterises anti-aliased thick lines, circle and ellipse outlines, arcs with optional end caps,
 * and filled dots for a software renderer. Each drawing routine calls AlphaBlender.prepare on the
 * context, then sorts pixels by their distance from the ideal shape. Pixels inside the solid
 * stroke are drawn at full colour through the engine's checkAndDrawPixel or span routines. Pixels
 * in the fringe, up to antialias_width beyond the stroke, go through blendPixel with a
 * transparency that rises with distance. Circles, ellipses and arcs scan one octant or quadrant
 * and mirror every hit, using per-quadrant clip flags to decide whether per-pixel clip checks are
 * needed. init must run before drawThickLine reaches its sloped-line path, which reads the two
 * static state objects.
 */
package com.fenreren.graphics.antialias;

import com.fenreren.graphics.GraphicsContextOps;
import com.fenreren.graphics.MathUtils;
import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.graphics.antialias.support.LineState;
import com.fenreren.graphics.antialias.support.BoundsState;
import com.fenreren.display.antialias.mask.RotationMasks;
import com.fenreren.graphics.blend.AlphaBlender;

/**
 * Anti-aliased shape rendering routines for the software renderer.
 */
public class AntiAliasedShapes {

    /** {@code sqrt(0.5)}: limits the ellipse scans to one octant. */
    private static final double SQRT_HALF = 0.7071067811865476;

    /**
     * Threshold for the orientation values in plotArcPixel, drawAngledBand and fillWedge: a
     * pixel's side of an arc end ray is decided by comparing its orientation value with this small
     * margin rather than with exact zero.
     */
    private static final float EPSILON = 0.001f;

    /**
     * Shared line setup for the sloped path of drawThickLine; it stays null until init runs, and
     * one instance serves every call.
     */
    private static LineState lineState;

    /**
     * Receives the extents written by LineState.extractBounds; like lineState, it is allocated
     * once by init and reused by every sloped line.
     */
    private static BoundsState boundsState;

    /**
     * One-time initialisation. Allocates the shared {@link LineState} and
     * {@link BoundsState} instances used by the sloped line code path.
     */
    public static void init() {
        // Calling init again replaces both shared objects with fresh instances.
        lineState = new LineState();
        boundsState = new BoundsState();
    }

    /**
     * Draws a segment whose solid core is width pixels wide, plus a fringe antialias_width pixels
     * wide on each side. Horizontal and vertical segments are scanned directly over their bounding
     * area. Any other slope is handed to the shared LineState, which supplies the line's y per
     * column and each pixel's squared distance. Cap code 0 adds no cap, 1 gives a round cap and
     * any other code gives a squared one. A segment whose endpoints coincide matches neither
     * straight case and goes to the sloped path.
     */
    public static void drawThickLine(
            AbstractGraphicsEngine plotter,
            GraphicsContextOps gc,
            final int width,
            final int antialias_width, int x1, int y1, int x2, int y2,
            int lineCapStart,
            int lineCapEnd
    ) {
        // Readies the blender for this context before any blendPixel call below writes alpha.
        AlphaBlender.prepare(gc);

        // Example: width 3 and antialias_width 2 give inner_radius 1.5 and outer_radius 3.5. A
        // pixel 1 away from the line is solid, one 2.5 away is blended, and one 3.5 away is left
        // untouched.
        final float width_over_2 = width / 2.f;
        final float outer_radius = antialias_width + width_over_2;
        final float inner_radius = width_over_2;

        //  Compute rendering rect
        int xmin = (int)MathUtils.min(( x1 - outer_radius ), ( x2 - outer_radius));
        // The int cast truncates, so one is added to the maxima to keep the last partly covered
        // column inside the box: x2 = 10 with outer_radius 3.5 gives 13.5, then 13, then 14.
        int xmax = ((int)MathUtils.max((x1 + outer_radius), (x2 + outer_radius))) + 1;
        int ymin = (int)MathUtils.min((( y1 - outer_radius ) ), ( y2 - outer_radius));
        int ymax = ((int)MathUtils.max((( y1 + outer_radius ) ), ( y2 + outer_radius))) + 1;

        // Per-pixel clip checks are requested only when the shape's box is not wholly inside the
        // clip, so fully visible shapes skip them.
        boolean clip = !GraphicsContextOps.isRectInClip( gc, xmin, ymin, xmax, ymax );

        /* Horizontal and vertical lines get a dedicated scan; cap style 0 adds no cap,
           style 1 is round, any other style is squared off. */
        if (y1 == y2 && x1 != x2) {   // Horizontal
            // Orders the ends left to right and swaps the cap codes with them, so each cap stays
            // attached to its own endpoint.
            if (x1 > x2) {
                int tmp = x1;
                x1 = x2;
                x2 = tmp;

                tmp = lineCapStart;
                lineCapStart = lineCapEnd;
                lineCapEnd = tmp;
            }

            // A nonzero cap code widens the scan by outer_radius past that end. With code 0 the
            // scan stops exactly at the endpoint column.
            final float capSize0 = (lineCapStart == 0)?0.f:outer_radius;
            final float capSize1 = (lineCapEnd == 0)?0.f:outer_radius;

            // Rows span outer_radius above and below the line: y1 = 10 with outer_radius 3.5 scans
            // rows 6 through 13.
            for (int y = (int) (y1 - outer_radius); y <= (y1 + outer_radius); y++) {
                for (int x = (int) (x1 - capSize0); x <= (x2 + capSize1); x++) {
                    final float delta;
                    // Past the start, a round cap measures straight distance to the endpoint. A
                    // squared cap measures distance to the short vertical segment across the line
                    // end and then adds inner_radius. With width 3 and antialias_width 2, the
                    // pixel one column before x1 on the axis gets 1 + 1.5 = 2.5 and lands in the
                    // fringe. The pixel two columns before gets 3.5 and is skipped.
                    if (x < x1) {    // here x1 < x2
                        if (lineCapStart == 1) {
                            delta = MathUtils.distance(x, y, x1, y1);
                        } else {
                            delta = MathUtils.sqrt(
                                            MathUtils.squaredSegmentDistance(x, y, x1, y1 - inner_radius, x1, y1 + inner_radius)) + inner_radius;
                        }
                    } else if (x > x2) {
                        // Mirror of the start-cap case for columns past the right end, using the
                        // end cap code.
                        if (lineCapEnd == 1) {
                            delta = MathUtils.distance(x, y, x2, y2);
                        } else {
                            delta = MathUtils.sqrt(MathUtils.squaredSegmentDistance(x, y, x2, y2 - inner_radius, x2, y2 + inner_radius)) + inner_radius;
                        }
                    } else {
                        // Between the ends, the distance is simply the row's offset from the line.
                        delta = MathUtils.abs((y1 - y));
                    }

                    // Below inner_radius a pixel is solid. Between the two radii it is blended.
                    // With antialias_width 0 the radii are equal, so the blend branch is never
                    // reached and the division below is never evaluated.
                    if (delta < inner_radius) {
                        plotter.checkAndDrawPixel(gc, x, y, GraphicsContextOps.getColor(gc), clip);
                    } else if (delta < outer_radius) {
                        // Transparency runs linearly from 0 at the core edge to 255 at the outer
                        // edge. Distance 2.5 with inner_radius 1.5 and antialias_width 2 gives 255
                        // * 0.5, truncated to 127.
                        int alpha = (int) (255.0F * ((delta - inner_radius) / antialias_width));
                        // Capping at 254 means blendPixel still writes an alpha of at least 1.
                        blendPixel(gc, x, y, MathUtils.min(254, MathUtils.abs(alpha)), clip);
                    }
                }
            }
            // Returning here keeps horizontal lines out of the sloped path below.
            return;
        }

        // Same scan as the horizontal case with x and y exchanged: columns span the line's width
        // and rows run between the ends plus any caps.
        if (x1 == x2 && y1 != y2) {   // Vertical Line
            // Orders the ends top to bottom and swaps the cap codes with them.
            if (y1 > y2) {
                int tmp = y1;
                y1 = y2;
                y2 = tmp;

                tmp = lineCapStart;
                lineCapStart = lineCapEnd;
                lineCapEnd = tmp;
            }

            final float capSize0 = (lineCapStart == 0) ? 0.f : outer_radius;
            final float capSize1 = (lineCapEnd == 0) ? 0.f : outer_radius;

            // Example: x1 = 10 with outer_radius 3.5 scans columns 6 through 13.
            for (int x = (int) (x1 - outer_radius); x <= (x1 + outer_radius); x++) {
                for (int y = (int) (y1 - capSize0); y <= (y2 + capSize1); y++) {
                    final float delta;
                    // Above the top end, a round cap uses endpoint distance. A squared cap uses
                    // distance to the horizontal segment across the end plus inner_radius, as in
                    // the horizontal case.
                    if (y < y1) {    // here y1 < y2
                        if (lineCapStart == 1) {
                            delta = MathUtils.distance(x, y, x1, y1);
                        } else {
                            delta = MathUtils.sqrt(MathUtils.squaredSegmentDistance(x, y, x1 - inner_radius, y1, x1 + inner_radius, y1)) + inner_radius;
                        }
                    } else if (y > y2) {
                        if (lineCapEnd == 1) {
                            delta = MathUtils.distance(x, y, x2, y2);
                        } else {
                            delta = MathUtils.sqrt(MathUtils.squaredSegmentDistance(x, y, x2 - inner_radius, y2, x2 + inner_radius, y2)) + inner_radius;
                        }
                    } else {
                        // Between the ends, the distance is the column's offset from the line.
                        delta = MathUtils.abs((x1 - x));
                    }

                    if (delta < inner_radius) {
                        plotter.checkAndDrawPixel(gc, x, y, GraphicsContextOps.getColor(gc), clip);
                    } else if (delta < outer_radius) {
                        // Same linear transparency as the horizontal case, again capped at 254 on
                        // the next line.
                        int alpha = (int) (255.0F * ((delta - inner_radius) / antialias_width));
                        blendPixel(gc, x, y, MathUtils.min(254, MathUtils.abs(alpha)), clip);
                    }
                }
            }
            return;
        }

        // Sloped lines are handed to LineState left to right, so x, y and the cap codes are
        // swapped together.
        if ( x1 > x2 ) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;

            tmp = y1;
            y1 = y2;
            y2 = tmp;

            tmp = lineCapStart;
            lineCapStart = lineCapEnd;
            lineCapEnd = tmp;
        }

        /* Shared static instances are reused for speed; this code path is not reentrant. */
        LineState state = lineState;
        // These are the static instances, so two sloped lines drawn at the same time would
        // overwrite each other's setup.
        BoundsState bounds = boundsState;

        // configure fills the shared state that extractBounds, getLineY and getDistance read, so
        // it has to run before them on every call.
        state.configure( x1, y1, x2, y2, antialias_width, width, lineCapStart, lineCapEnd );
        // Writes the segment's extents into the shared BoundsState that the scan limits below are
        // read from.
        state.extractBounds( bounds );

        // The result of getDistance is compared against these squares and square-rooted for the
        // alpha, so it is handled as a squared distance.
        final float outer_radius_sq = MathUtils.square(outer_radius);
        final float inner_radius_sq = MathUtils.square(inner_radius);

        // Half of the thickness reported by LineState, rounded to whole pixels. It sets how many
        // rows are scanned on each side of the line's y in each column.
        final int half_path_thickness = MathUtils.round( state.getThickness() / 2.f );

        // The permitted row band is the extracted y range widened by width + antialias_width on
        // both sides.
        int band_ymin = bounds.getMinY();
        band_ymin = band_ymin -  width - antialias_width;
        int band_ymax = bounds.getMaxY();
        band_ymax = band_ymax + width + antialias_width;

        // Columns run from outer_radius before the minimum x to outer_radius past the maximum x,
        // plus one to cover truncation.
        final int x_end =(int)( bounds.getMaxX() + outer_radius )+1;

        for (int x = (int)( bounds.getMinX() - outer_radius); x <= x_end; x++ )
        {
            // The y that LineState places on the line at this column. The rows scanned are centred
            // on it.
            float path_y = state.getLineY( x );

            // Example: path_y 20.4 with half_path_thickness 3 gives rows 17 through 23, before
            // clamping to the band.
            final int path_ymin = MathUtils.round(path_y) - half_path_thickness;
            final int path_ymax = MathUtils.round(path_y) + half_path_thickness;

            // Clamping to the band keeps columns near the ends from scanning rows outside the
            // segment's widened extent.
            final int y_start = MathUtils.max(path_ymin, band_ymin);
            final int y_end = MathUtils.min(path_ymax, band_ymax);

            for (int y = y_start; y <= y_end; y++)
            {
                final float delta = state.getDistance( x, y, outer_radius_sq );

                if (delta < inner_radius_sq) {
                    plotter.checkAndDrawPixel( gc, x, y, GraphicsContextOps.getColor(gc), clip );
                } else if (delta < outer_radius_sq) {
                    // The squared distance is square-rooted here to get the linear fringe
                    // position. For example, delta 6.25 gives 2.5, and with inner_radius 1.5 and
                    // antialias_width 2 that is a transparency of 127.
                    int alpha = (int) (255.0F * ((MathUtils.sqrt(delta) - inner_radius) / antialias_width));
                    // The value is limited to 254 before abs, so the written alpha stays at least
                    // 1.
                    blendPixel( gc, x, y, MathUtils.abs(MathUtils.min(254, alpha)), clip );
                }
            }
        }

    }

    /**
     * Draws an anti-aliased circle outline. One octant is scanned and mirrored to the
     * seven others; even diameters shift the mirrored half by one pixel.
     */
    public static void drawCircle(
            AbstractGraphicsEngine plotter,
            GraphicsContextOps gc,
            final int width,
            final int antialias_width,
            final int cx, final int cy,
            final int diameter
    )
    {
        // The colour is read once and reused for every solid pixel of the ring.
        final int color = GraphicsContextOps.getColor(gc);
        AlphaBlender.prepare(gc);

        // margin truncates the half width: width 3 with antialias_width 1 gives half_width 1.5 and
        // margin 2.
        final float half_width = width / 2.f;
        final int margin = antialias_width + (int) half_width;
        // Shifting right by one halves the diameter: both 10 and 11 give radius 5, and the even
        // flag records which case applies.
        final boolean even = diameter % 2 == 0;
        final int radius = diameter >> 1;
        final int left = cx - radius - margin;
        final int right = cx + radius + margin;
        final int top = cy - radius - margin;
        final int bottom = cy + radius + margin;

        // The side tests allow one extra pixel of slack. The centre tests catch a centre lying
        // outside the clip, in which case a quadrant can cross the opposite clip edge.
        final boolean left_out = left - 1 < GraphicsContextOps.getClipX1(gc);
        final boolean right_out = right + 1 > GraphicsContextOps.getClipX2(gc);
        final boolean top_out = top - 1 < GraphicsContextOps.getClipY1(gc);
        final boolean bottom_out = bottom + 1 > GraphicsContextOps.getClipY2(gc);
        final boolean center_above = cy < GraphicsContextOps.getClipY1(gc);
        final boolean center_left = cx < GraphicsContextOps.getClipX1(gc);
        final boolean center_below = cy > GraphicsContextOps.getClipY2(gc);
        final boolean center_right = cx > GraphicsContextOps.getClipX2(gc);

        // clip1 covers the quadrant right of and above the centre, clip2 right and below, clip3
        // left and below, clip4 left and above. Each is set when that quadrant can reach a clip
        // edge.
        final boolean clip1 = right_out || top_out || center_below || center_left;
        final boolean clip2 = right_out || center_above || bottom_out || center_left;
        final boolean clip3 = left_out || center_above || bottom_out || center_right;
        final boolean clip4 = left_out || top_out || center_below || center_right;

        // The scan covers columns from the centre to the right edge and rows from the top down to
        // the centre row, or one row above it when the diameter is even.
        final int start_x = cx;
        final int end_x = right;
        int scan_start_y = top;
        // scan_end_y drops by one per column, so rows stay at or above the diagonal: at column cx
        // + k the last row is cy - k for odd diameters. This limits the scan to one octant.
        int scan_end_y = cy - (even ? 1 : 0);

        // Squared thresholds for the solid ring and its two fringes. Each is the squared length of
        // a horizontal offset of that size. Radius 10, width 3 and antialias_width 1 give 72.25
        // and 132.25 for the solid ring, 56.25 for the inner fringe limit and 156.25 for the outer
        // one.
        final float inner_dist = radius - half_width;
        final float outer_dist = radius + half_width;
        final float center_dist = MathUtils.distance(cx, cy, cx + radius, cy);
        final float inner_sq = MathUtils.squaredDistance(cx, cy, cx + inner_dist, cy);
        final float outer_sq = MathUtils.squaredDistance(cx, cy, cx + outer_dist, cy);
        final float inner_aa_sq = MathUtils.squaredDistance(cx, cy, cx + inner_dist - antialias_width, cy);
        final float outer_aa_sq = MathUtils.squaredDistance(cx, cy, cx + outer_dist + antialias_width, cy);

        // For an even diameter the reflected half is drawn one pixel closer, so both halves cover
        // the same number of pixels.
        final int mirror_x = cx - (even ? 1 : 0);
        final int mirror_y = cy - (even ? 1 : 0);

        // With an even diameter the centre column belongs to the reflected half, so the scan
        // begins one column to the right.
        for (int x = start_x + (even ? 1 : 0); x <= end_x; x++)
        {
            // The last row of this column lies on the diagonal, where an octant and its transposed
            // copy coincide.
            final int diagonal_y = scan_end_y;
            // Tracks whether this column has met the fringe yet. Once it has, a later miss ends
            // the column.
            boolean found = false;

            for (int y = scan_start_y; y <= scan_end_y; y++)
            {
                // Squared distance from the centre, compared against the squared thresholds so no
                // square root is needed for solid pixels.
                final float delta = MathUtils.squaredDistance(cx, cy, x, y);

                if (delta >= inner_sq && delta <= outer_sq)
                {
                    final int dx = x - cx;
                    final int dy = y - cy;
                    final int ndx = -dx;
                    final int ndy = -dy;

                    // On the centre column the left and right reflections land on the same pixel,
                    // so one pair is skipped to avoid drawing it twice.
                    if (x != start_x) {
                        plotter.checkAndDrawPixel(gc, mirror_x + dx, cy + dy, color, clip1);
                        plotter.checkAndDrawPixel(gc, mirror_x + dx, mirror_y + ndy, color, clip2);
                    }
                    plotter.checkAndDrawPixel(gc, cx + ndx, mirror_y + ndy, color, clip3);
                    plotter.checkAndDrawPixel(gc, cx + ndx, cy + dy, color, clip4);
                    // Exchanging dx and dy gives the four transposed octants. On the diagonal
                    // these equal the copies already drawn, so they are skipped there.
                    if (y != diagonal_y) {
                        plotter.checkAndDrawPixel(gc, mirror_x + ndy, cy + ndx, color, clip1);
                        if (x != start_x) {
                            plotter.checkAndDrawPixel(gc, mirror_x + ndy, mirror_y + dx, color, clip2);
                            plotter.checkAndDrawPixel(gc, cx + dy, mirror_y + dx, color, clip3);
                        }
                        plotter.checkAndDrawPixel(gc, cx + dy, cy + ndx, color, clip4);
                    }
                }
                else if (delta >= inner_aa_sq && delta <= inner_sq || delta <= outer_aa_sq && delta >= outer_sq)
                {
                    // Scanning down from the top meets the outer fringe first. Its row becomes the
                    // next column's starting row, because rows above it are outside the ring for
                    // columns further right.
                    if (!found) {
                        scan_start_y = y;
                    }
                    found = true;

                    // Transparency is the pixel's distance from the ideal circle, minus half the
                    // stroke, scaled by antialias_width. Distance 12 with radius 10, half_width
                    // 1.5 and antialias_width 1 gives 255 * 0.5, truncated to 127.
                    final int alpha = MathUtils.abs(MathUtils.min(254,
                            (int) (255.0F * ((MathUtils.abs(MathUtils.sqrt(delta) - center_dist) - half_width) / antialias_width))));
                    final int dx = x - cx;
                    final int dy = y - cy;
                    final int ndx = -dx;
                    final int ndy = -dy;

                    if (x != start_x) {
                        blendPixel(gc, mirror_x + dx, cy + dy, alpha, clip1);
                        blendPixel(gc, mirror_x + dx, mirror_y + ndy, alpha, clip2);
                    }
                    blendPixel(gc, cx + ndx, mirror_y + ndy, alpha, clip3);
                    blendPixel(gc, cx + ndx, cy + dy, alpha, clip4);
                    if (y != diagonal_y) {
                        blendPixel(gc, mirror_x + ndy, cy + ndx, alpha, clip1);
                        if (x != start_x) {
                            blendPixel(gc, mirror_x + ndy, mirror_y + dx, alpha, clip2);
                            blendPixel(gc, cx + dy, mirror_y + dx, alpha, clip3);
                        }
                        blendPixel(gc, cx + dy, cy + ndx, alpha, clip4);
                    }
                }
                else if (found)
                {
                    // A miss after a hit means the scan has moved past the inner fringe into the
                    // hole, so no later row in this column can hit.
                    break;
                }
            }
            // Moves the diagonal limit up one row for the next column.
            scan_end_y--;
        }
    }

    /**
     * Anti-aliases the outer edge of an ellipse column, mirrored to the four quadrants.
     */
    private static final void drawOuterEdge(
            AbstractGraphicsEngine plotter,
            final int x, final int mirror_x,
            final int cx, final int cy,
            final float rx, final float ry,
            final float outer_rx, final float outer_ry,
            final int antialias_width,
            final GraphicsContextOps ctxt,
            final int double_cx, final int double_cy,
            final int even_height,
            boolean clip1, boolean clip2, boolean clip3, boolean clip4
    )
    {
        // Without a fringe there is nothing to blend. Returning here also keeps inc_max at zero
        // from dividing below.
        if ( antialias_width <= 0 )
        {
            return;
        }

        /* Is the column beyond the outer edge ? */
        if ( x > ( cx + outer_rx ) )
        {
            // The column lies past the widest fringe ellipse, so none of its pixels can be in the
            // fringe.
            return;
        }

        // Index of the best candidate ellipse. It is overwritten by the search below for each row.
        int   opt_inc = -1;
        // The number of candidate ellipses grows with the square of antialias_width but is capped
        // at 255: width 2 gives 8 candidates, and width 12 would give 288 and is capped.
        final int inc_max = MathUtils.min( ( MathUtils.square( antialias_width ) << 1 ), 255 );
        // Step between candidates, so their enlargements cover antialias_width in inc_max steps:
        // width 2 with 8 candidates gives steps of 0.25, from 0 up to 1.75.
        final float inc = antialias_width / (1.f * inc_max);

        // The first row is the solid outer ellipse at this column, rounded up. Columns beyond that
        // ellipse's x radius start at the centre row.
        final int y_se = ( x < ( cx + rx ) )?(int)MathUtils.ceil( projectAlongAxisX( cx, cy, rx, ry, x ) ):cy;
        // The last row lies on the fringe ellipse, pulled up one row for even heights to match the
        // mirrored half.
        final int y_ee = (int)projectAlongAxisX( cx, cy, outer_rx, outer_ry, x ) - even_height;

        for (int py = y_se; py <= y_ee; py++)
        {
            float opt_v   = Float.MAX_VALUE;

            // find the enlarged ellipse that passes closest to this pixel
            for ( int cc = 0; cc < inc_max; cc++ )
            {
                final float dec = inc * cc;

                // The horizontal gap between the pixel and the enlarged ellipse's right edge at
                // this row. The candidate with the smallest gap is chosen.
                final float res_prime = MathUtils.abs( x - projectAlongAxisY( cx, cy, rx + dec, ry + dec, py ) );

                if ( res_prime < opt_v )
                {
                    opt_v   = res_prime;
                    opt_inc = cc;
                }

            }

            // Reflects the row about the centre: cy 50 and row 55 give 45, or 44 when the height
            // is even.
            final int ny = ( double_cy - py - even_height );

            // The alpha grows with the cc count of the closest ellipse, so pixels farther from
            // the solid edge come out fainter.
            final int alpha = MathUtils.abs( MathUtils.min( 254, (int)( 255.0F * MathUtils.abs( inc * opt_inc / antialias_width ) ) ) );

            // Draws into all four quadrants. The row copy is skipped when it equals the row
            // itself, and the column copy when mirror_x equals x, so centre-line pixels are
            // blended only once.
            blendPixel( ctxt, x, py, alpha, clip1 );
            if ( ny != py )
            {
                blendPixel( ctxt, x, ny, alpha, clip2 );
                if ( mirror_x != x )
                {
                    blendPixel( ctxt, mirror_x, ny, alpha, clip3 );
                }
            }

            if ( mirror_x != x )
            {
                blendPixel( ctxt, mirror_x, py, alpha, clip4 );
            }

        }
    }

    /**
     * Anti-aliases the inner edge of an ellipse column, mirrored to the four quadrants.
     */
    private static final void drawInnerEdge(
            AbstractGraphicsEngine plotter,
            final int x, final int mirror_x,
            final int cx, final int cy,
            final float rx, final float ry,
            final float inner_rx, final float inner_ry,
            final int antialias_width,
            final GraphicsContextOps ctxt,
            final int double_cx, final int double_cy,
            final int even_height,
            boolean clip1, boolean clip2, boolean clip3, boolean clip4
    )
    {
        // Without a fringe there is nothing to blend, and returning also avoids a zero candidate
        // count in the division below.
        if ( antialias_width <= 0 )
        {
            return;
        }

        /* Is the column beyond the inner edge ? */
        if ( x > ( cx + rx ) )
        {
            // The column lies past the solid inner ellipse, so no inner fringe pixel remains in
            // it.
            return;
        }

        // Index of the shrunk ellipse closest to the current pixel, overwritten for each row.
        int   opt_inc = -1;
        // Unlike drawOuterEdge, this count is not capped at 255, so it grows with the square of
        // antialias_width.
        final int inc_max = MathUtils.square( antialias_width ) << 1;
        // Example: antialias_width 2 gives 8 candidates and a step of 0.25, so the candidates
        // shrink by 0 through 1.75.
        final float inc = antialias_width / (1.f * inc_max);

        // The last row is the solid inner ellipse at this column, rounded up and adjusted for even
        // heights.
        final int y_ee = (int)MathUtils.ceil( projectAlongAxisX( cx, cy, rx, ry, x ) ) - even_height;

        // Rows start on the inner fringe ellipse. Columns beyond its x radius start at the centre
        // row, so the fringe reaches down to the axis.
        for (int y = ( x < ( cx + inner_rx ) )?(int)projectAlongAxisX( cx, cy, inner_rx, inner_ry, x ):cy; y <= y_ee; y++)
        {
            float opt_v   = Float.MAX_VALUE;

            // find the shrunk ellipse that passes closest to this pixel
            for ( int cc = 0; cc < inc_max; cc++ ) {
                final float dec = inc * cc;

                // The horizontal gap between the pixel and the shrunk ellipse's right edge at this
                // row.
                final float res_prime = MathUtils.abs( x - projectAlongAxisY( cx, cy, rx - dec, ry - dec, y ) );

                if ( res_prime < opt_v ) {
                    opt_v   = res_prime;
                    opt_inc = cc;
                }
            }

            // Reflection of the row about the centre, as in drawOuterEdge.
            final int ny = ( double_cy - y - even_height );

            // Transparency grows with the amount the closest ellipse was shrunk, so pixels deeper
            // into the hole come out fainter.
            final int alpha = MathUtils.abs( MathUtils.min( 254, (int)( 255.0F * MathUtils.abs( inc * opt_inc / antialias_width ) ) ) );

            // Four-way mirroring with the same skips for the centre row and the centre column as
            // the outer edge uses.
            blendPixel( ctxt, x, y, alpha, clip1 );
            if ( ny != y )
            {
                blendPixel( ctxt, x, ny, alpha, clip2 );
                if ( mirror_x != x )
                {
                    blendPixel( ctxt, mirror_x, ny, alpha, clip3 );
                }
            }

            if ( mirror_x != x )
            {
                blendPixel( ctxt, mirror_x, y, alpha, clip4 );
            }

        }
    }

    /* Ellipse edge: y for a given x, and x for a given y. */

    private static float projectAlongAxisX(int cx, int cy, float rx, float ry, int x  )
    {
        // This solves the ellipse equation for the other coordinate: with centre 0, rx 4, ry 2
        // and x = 2, it gives sqrt((1 - 4 / 16) * 4) ≈ 1.73. An x beyond rx makes the argument
        // negative.
        return MathUtils.sqrt(

                    ( 1.0f -
                      ( MathUtils.square(  x - cx ) / MathUtils.square( rx ) )

                    ) * MathUtils.square( ry ) ) + cy;

    }

    /**
     * Solves the same ellipse equation for x at a given row and returns the right-hand edge. With
     * centre 0, rx 4, ry 2 and y 1, it gives sqrt((1 - 1/4) * 16) ≈ 3.46.
     */
    private static float projectAlongAxisY(int cx, int cy, float rx, float ry, int y  )
    {
        return MathUtils.sqrt(

                    ( 1.0f -
                      ( MathUtils.square(  y - cy ) / MathUtils.square( ry ) )

                    ) * MathUtils.square( rx ) ) + cx;

    }

    /**
     * Draws an anti-aliased arc: both caps first, then one octant of the ring is scanned
     * and each pixel is mirrored to the eight octants, filtered by the angular mask.
     *
     * @param plotter
     * @param ctxt
     * @param width
     * @param antialias_width
     * @param orig_x
     * @param orig_y
     * @param orig_radius
     * @param start_angle
     * @param end_angle
     * @param start_cap_style
     * @param end_cap_style
     */
    public static void drawArc(
            AbstractGraphicsEngine plotter,
            final GraphicsContextOps ctxt,
            final int width,
            final int antialias_width,
            final float orig_x,
            final float orig_y,
            final float orig_radius,
            final float start_angle,
            final float end_angle,
            final int start_cap_style,
            final int end_cap_style
    )
    {

        // The centre and the radius are moved back half a pixel, so scan offsets are measured from
        // pixel corners: an origin of 10.0 becomes 9.5.
        final float adj_x          = orig_x - 0.5f;
        final float adj_y          = orig_y - 0.5f;
        final float adj_radius     = orig_radius - 0.5f;

        int color = GraphicsContextOps.getColor(ctxt);

        AlphaBlender.prepare( ctxt );

        // Here inner_radius is half the stroke width, not a circle radius. Width 4 with
        // antialias_width 2 gives 2 and an outer stroke radius of 4.
        final float antialias_width_sq = MathUtils.square(antialias_width);
        final float inner_radius = width / 2.f;
        final float inner_radius_sq = MathUtils.square(inner_radius);
        final float outer_radius = antialias_width + inner_radius;
        final float outer_radius_sq = MathUtils.square(outer_radius);
        // Corners of the box holding the whole circle plus stroke and fringe. They feed the clip
        // tests below.
        final float corner_x1 = adj_x - adj_radius - outer_radius;
        final float corner_x2 = adj_x + adj_radius + outer_radius;
        final float corner_y1 = adj_y - adj_radius - outer_radius;
        final float corner_y2 = adj_y + adj_radius + outer_radius;

        final boolean left_out = ( corner_x1 - 1.0f ) < GraphicsContextOps.getClipX1( ctxt );
        final boolean right_out = ( corner_x2 + 1.0f ) > GraphicsContextOps.getClipX2( ctxt );

        final boolean top_out = ( corner_y1 - 1.0f ) < GraphicsContextOps.getClipY1( ctxt );
        final boolean bottom_out = ( corner_y2 + 1.0f ) > GraphicsContextOps.getClipY2( ctxt );
        final boolean center_above = ( adj_y < GraphicsContextOps.getClipY1( ctxt ) );
        final boolean center_left = ( adj_x < GraphicsContextOps.getClipX1( ctxt ) );
        final boolean center_below = ( adj_y > GraphicsContextOps.getClipY2( ctxt ) );
        final boolean center_right = ( adj_x > GraphicsContextOps.getClipX2( ctxt ) );

        // Quadrant clip flags in the same style as drawCircle. Each is set when its quadrant can
        // reach a clip edge, or when the centre lies on the far side of the clip.
        final boolean clip_upper_right =  ( right_out || top_out || center_below || center_left );
        final boolean clip_upper_left = ( left_out || top_out || center_below || center_right );
        final boolean clip_lower_left = ( left_out || center_above || bottom_out || center_right );
        final boolean clip_lower_right = ( right_out || center_above || bottom_out || center_left );

        // The stroke band around the circle and its fringes, as squared distances shifted by half
        // a pixel. Radius 10, width 4 and antialias_width 2 give 56.25 and 132.25 for the band and
        // 30.25 and 182.25 for the fringe limits. The max with zero stops a small radius from
        // producing a negative value whose square would be large.
        final float band_inner = orig_radius - inner_radius;
        final float band_outer = orig_radius + inner_radius;
        final float inner_edge_sq = MathUtils.square( band_inner - 0.5f );
        final float outer_edge_sq = MathUtils.square( band_outer - 0.5f );
        final float inner_aa_sq = MathUtils.square( MathUtils.max( 0.0f, band_inner - antialias_width - 0.5f ) );
        final float outer_aa_sq = MathUtils.square( MathUtils.max( 0.0f, band_outer + antialias_width - 0.5f ) );

        // An even doubled radius means the centre falls between pixels, which moves the scan half
        // a pixel through pixel_offset.
        final boolean is_even_diameter = (int)(orig_radius * 2.0f) % 2 == 0;

        final float end_rad = MathUtils.toRadians( end_angle );
        float start_rad = MathUtils.toRadians( start_angle );

        /* determine offset to sit on integer pixel instead of border */
        final float pixel_offset = is_even_diameter ? 0.5f : 0.f;

        // A is the end point and B the start point on the adjusted circle. The sine term is
        // subtracted from y, so a 90° angle lands at a smaller y than the centre.
        final float Ax = adj_x + ( adj_radius * MathUtils.cos( end_rad ));
        final float Bx = adj_x + ( adj_radius * MathUtils.cos( start_rad ));
        final float Ay = adj_y - ( adj_radius * MathUtils.sin( end_rad ));
        final float By = adj_y - ( adj_radius * MathUtils.sin( start_rad ));

        // A zero start angle with start no greater than end is replaced by 2π. This happens after
        // B was computed, so only start_normalized, which is passed to the start cap, sees the
        // change.
        if ( start_rad <= end_rad && start_rad == 0.f )
        {
            start_rad = 6.2831855f;
        }

        final float end_normalized = MathUtils.normalizeAngle( end_rad );
        final float start_normalized = MathUtils.normalizeAngle( start_rad );

        // Caps can fall in any quadrant, so they check the clip whenever any quadrant needs it.
        final boolean clip_caps = clip_upper_right || clip_upper_left || clip_lower_left || clip_lower_right;

        // The end cap at A, drawn over a box of outer_radius around A and flagged with isRight
        // true.
        drawArcCap( plotter, ctxt,
                        MathUtils.floorInt( Ax - outer_radius ), MathUtils.floorInt( Ay - outer_radius ),
                        MathUtils.floorInt( Ax + outer_radius ), MathUtils.floorInt( Ay + outer_radius ),
                        adj_x, adj_y,
                        Ax, Ay,
                        end_normalized,
                        inner_radius, inner_radius_sq, outer_radius_sq, antialias_width, antialias_width_sq, color, clip_caps, end_cap_style, true
        );

        // The start cap at B, flagged with isRight false, so its side test against the end ray is
        // the opposite of the end cap's.
        drawArcCap( plotter, ctxt,
                        MathUtils.floorInt( Bx - outer_radius ), MathUtils.floorInt( By - outer_radius ),
                        MathUtils.floorInt( Bx + outer_radius ), MathUtils.floorInt( By + outer_radius ),
                        adj_x, adj_y,
                        Bx, By,
                        start_normalized,
                        inner_radius, inner_radius_sq, outer_radius_sq, antialias_width, antialias_width_sq, color, clip_caps, start_cap_style, false
        );

        // The angles are truncated to whole degrees for the sector mask, and the end angle is
        // passed before the start angle.
        int mask = RotationMasks.rotationMask( (int)end_angle, (int)start_angle );

        // Offsets are relative to the centre. Rows start at the top of the ring plus fringe and
        // end at the centre row: adj_radius 9.5 with outer_radius 4 starts at floor(-13.5) = -14.
        int scan_start_y = MathUtils.floorInt( -( adj_radius + outer_radius ) );
        int scan_end_y = 0;

        // Columns run from the centre out to the rounded-up extent, 14 in the same example. The
        // shrinking scan_end_y keeps each column above the diagonal.
        for (int x = 0; x <= MathUtils.ceilInt( adj_radius + outer_radius ); x++)
        {
            boolean found = false;

            for (int y = scan_start_y; y <= scan_end_y; y++)
            {
                // For an even doubled radius, the half-pixel offset moves the sample onto the
                // pixel centre before the squared distance is taken.
                final float delta = MathUtils.squaredDistance( 0.0f, 0.0f, x - pixel_offset, y - pixel_offset );

                if ( ( delta >= inner_aa_sq ) && ( delta < outer_aa_sq ) )
                {
                    // The first hit becomes the next column's starting row, because rows above it
                    // fall outside the ring further out.
                    if ( !found )
                    {
                        scan_start_y = y;
                        found = true;
                    }

                    // clamp point to pixel
                    final int x_f =  MathUtils.ceilInt( adj_x + x );
                    // Ceil on one side and floor on the other make the reflected pixels symmetric
                    // about the adjusted centre. With adj_x 9.5 and offset 2, x_f is ceil(11.5) =
                    // 12 and x_ff is floor(7.5) = 7. The f2 and f3 pairs do the same with the
                    // offsets exchanged.
                    final int y_f =  MathUtils.floorInt( adj_y + y );
                    final int x_ff = MathUtils.floorInt( adj_x - x );
                    final int y_ff = MathUtils.ceilInt( adj_y - y );
                    final int x_f2 = MathUtils.floorInt( adj_x + y );
                    final int y_f2 = MathUtils.ceilInt( adj_y + x );
                    final int x_f3 = MathUtils.ceilInt( adj_x - y );
                    final int y_f3 = MathUtils.floorInt( adj_y - x );

                    // Zero marks a solid pixel, which plotPixelAlpha draws opaque. Outside the
                    // band, the transparency is the distance past the half stroke over
                    // antialias_width. Delta 150 gives about 12.25, which is 0.75 beyond 9.5 + 2,
                    // so with antialias_width 2 the value is 96.
                    int alpha = 0;
                    if ( ( delta < inner_edge_sq ) || ( delta > outer_edge_sq ) )
                    {
                        alpha = MathUtils.round( 255.0f * ( MathUtils.abs( MathUtils.sqrt( delta ) - adj_radius ) - inner_radius ) / antialias_width );
                    }

                    // pixels on the axes or on the diagonal are shared by two octants
                    final boolean on_axis = ( x == 0 ) && !is_even_diameter;
                    // The column's last row is the diagonal, where neighbouring octants share
                    // pixels.
                    final boolean on_diagonal = ( y >= scan_end_y );

                    // Each call tests its own octant against the arc mask. A copy is skipped,
                    // counting as not drawn, when the previous one was drawn and the two coincide
                    // on the axis or the diagonal, so shared pixels are not blended twice.
                    final boolean drawn1 = plotArcPixel( 1, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f, y_f, mask, color, clip_upper_right, alpha );
                    final boolean drawn2 = on_axis && drawn1 ? false : plotArcPixel( 2, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_ff, y_f, mask, color, clip_upper_left, alpha );
                    final boolean drawn3 = on_diagonal && drawn2 ? false : plotArcPixel( 3, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f2, y_f3, mask, color, clip_upper_left, alpha );
                    final boolean drawn4 = on_axis && drawn3 ? false : plotArcPixel( 4, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f2, y_f2, mask, color, clip_lower_left, alpha );
                    final boolean drawn5 = on_diagonal && drawn4 ? false : plotArcPixel( 5, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_ff, y_ff, mask, color, clip_lower_left, alpha );
                    final boolean drawn6 = on_axis && drawn5 ? false : plotArcPixel( 6, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f, y_ff, mask, color, clip_lower_right, alpha );
                    final boolean drawn7 = on_diagonal && drawn6 ? false : plotArcPixel( 7, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f3, y_f2, mask, color, clip_lower_right, alpha );

                    // Direction 0 comes last, because it can coincide with direction 1 on the
                    // diagonal and with direction 7 on the axis.
                    if ( ( !on_diagonal || !drawn1 ) && ( !on_axis || !drawn7 ) )
                    {
                        plotArcPixel( 0, plotter, ctxt, Ax, Ay, Bx, By, adj_x, adj_y, x_f3, y_f3, mask, color, clip_upper_right, alpha );
                    }

                }
                else if ( found )
                {
                    // A miss after a hit means the scan has crossed into the space inside the
                    // ring, so this column is done.
                    break;
                }

            }

            // Moves the diagonal limit up one row for the next column.
            scan_end_y--;
        }
    }

    /**
     * Draws an anti-aliased ellipse outline: the solid part as vertical and horizontal
     * spans mirrored to the four quadrants, then the inner and outer anti-aliased edges.
     */
    public static void drawEllipse(
            AbstractGraphicsEngine plotter,
            GraphicsContextOps gc,
            final int width,
            final int antialias_width,
            final int cx, final int cy,
            final int ellipse_width, final int ellipse_height
    )
    {
        // Readies the blender before the edge passes at the end write alpha.
        AlphaBlender.prepare(gc);

        // Example: width 3 gives half_width 1. The margin adds one pixel on top of the stroke and
        // fringe.
        final int half_width = width >> 1;
        final int margin = antialias_width + half_width + 1;
        final int rx = ellipse_width >> 1;
        final int ry = ellipse_height >> 1;
        final int left = cx - rx - margin;
        final int right = cx + rx + margin;
        final int top = cy - ry - margin;
        final int bottom = cy + ry + margin;

        final boolean left_out = left < GraphicsContextOps.getClipX1(gc);
        final boolean right_out = right > GraphicsContextOps.getClipX2(gc);
        final boolean top_out = top < GraphicsContextOps.getClipY1(gc);
        final boolean bottom_out = bottom > GraphicsContextOps.getClipY2(gc);
        final boolean center_above = cy < GraphicsContextOps.getClipY1(gc);
        final boolean center_left = cx < GraphicsContextOps.getClipX1(gc);
        final boolean center_below = cy > GraphicsContextOps.getClipY2(gc);
        final boolean center_right = cx > GraphicsContextOps.getClipX2(gc);

        // Quadrant clip flags. clip1 covers x at or right of the centre with y at or below it,
        // clip2 right and above, clip3 left and above, and clip4 left and below.
        final boolean clip1 = right_out || bottom_out || center_above || center_left;
        final boolean clip2 = right_out || top_out || center_below || center_left;
        final boolean clip3 = left_out || top_out || center_below || center_right;
        final boolean clip4 = left_out || bottom_out || center_above || center_right;

        final int start_x = cx;
        final int end_x = right;
        // Doubled centres let the mirrored coordinates be formed with one subtraction. even_width
        // and even_height are 1 for even sizes, moving the reflected half by one pixel.
        final int double_cx = cx << 1;
        final int double_cy = cy << 1;
        final int even_width = (ellipse_width + 1) % 2;
        final int even_height = (ellipse_height + 1) % 2;

        // The solid band runs from inner to outer radii spanning width pixels: rx 20 with width 3
        // gives 21 and 19, and width 4 gives 22 and 19.
        final float outer_rx = rx + half_width;
        final float outer_ry = ry + half_width;
        final float inner_rx = outer_rx - width + 1.0f;
        final float inner_ry = outer_ry - width + 1.0f;

        // solid band, column by column up to the diagonal
        for (int x = start_x; x <= start_x + (end_x - start_x) * SQRT_HALF && (!(x > cx + outer_rx) && !(outer_rx <= 0.0f)); x++)
        {
            // The span runs from the inner ellipse to the outer one in this column. Past the inner
            // ellipse's x radius it starts at the centre row, so the stroke reaches the axis.
            final int y_inner = (x < cx + inner_rx ? (int) MathUtils.ceil(projectAlongAxisX(cx, cy, inner_rx, inner_ry, x)) : cy) - even_height;
            final int y_outer = (int) MathUtils.ceil(projectAlongAxisX(cx, cy, outer_rx, outer_ry, x)) - even_height;
            // Reflections of the column and of both span ends about the centre, adjusted for even
            // sizes.
            final int mirror_x = double_cx - x - even_width;
            final int mirror_y_inner = double_cy - y_inner - even_height;
            final int mirror_y_outer = double_cy - y_outer - even_height;

            // The context's clip flag is switched per quadrant for each span and then restored, so
            // the caller's setting is kept after the loop.
            final boolean saved_clip = GraphicsContextOps.isClipEnabled(gc);
            GraphicsContextOps.setClipEnabled(gc, clip1);
            plotter.drawVLineAlgorithm(gc, x, y_inner, y_outer, true);
            GraphicsContextOps.setClipEnabled(gc, clip2);
            plotter.drawVLineAlgorithm(gc, x, mirror_y_inner, mirror_y_outer, true);
            GraphicsContextOps.setClipEnabled(gc, clip3);
            plotter.drawVLineAlgorithm(gc, mirror_x, mirror_y_inner, mirror_y_outer, true);
            GraphicsContextOps.setClipEnabled(gc, clip4);
            plotter.drawVLineAlgorithm(gc, mirror_x, y_inner, y_outer, true);
            GraphicsContextOps.setClipEnabled(gc, saved_clip);
        }

        // solid band, row by row up to the diagonal
        for (int y = cy; y <= cy + (bottom - cy) * SQRT_HALF && (!(y > cy + outer_ry) && !(outer_ry <= 0.0f)); y++)
        {
            // The row pass fills the part of the band near the horizontal axis, where vertical
            // spans alone would be steep. Past the inner ellipse's y radius it starts at the
            // centre column.
            final int x_inner = (y < cy + inner_ry ? (int) MathUtils.ceil(projectAlongAxisY(cx, cy, inner_rx, inner_ry, y)) : cx) - even_width;
            final int x_outer = (int) MathUtils.ceil(projectAlongAxisY(cx, cy, outer_rx, outer_ry, y)) - even_width;
            final int mirror_y = double_cy - y - even_height;
            final int mirror_x_inner = double_cx - x_inner - even_width;
            final int mirror_x_outer = double_cx - x_outer - even_width;

            // Same save, switch and restore of the clip flag, this time around the four horizontal
            // spans.
            final boolean saved_clip = GraphicsContextOps.isClipEnabled(gc);
            GraphicsContextOps.setClipEnabled(gc, clip1);
            plotter.drawHLineAlgorithm(gc, x_outer, x_inner, y, true);
            GraphicsContextOps.setClipEnabled(gc, clip2);
            plotter.drawHLineAlgorithm(gc, x_inner, x_outer, mirror_y, true);
            GraphicsContextOps.setClipEnabled(gc, clip3);
            plotter.drawHLineAlgorithm(gc, mirror_x_inner, mirror_x_outer, mirror_y, true);
            GraphicsContextOps.setClipEnabled(gc, clip4);
            plotter.drawHLineAlgorithm(gc, mirror_x_inner, mirror_x_outer, y, true);
            GraphicsContextOps.setClipEnabled(gc, saved_clip);
        }

        // anti-aliased outer and inner edges
        for (int x = start_x; x <= end_x; x++)
        {
            // The edge passes visit every column to the right edge. Each edge routine returns
            // early for columns past its own ellipse.
            final int mirror_x = double_cx - x - even_width;
            // The outer fringe lies between the solid outer ellipse and one enlarged by
            // antialias_width on both axes.
            drawOuterEdge(plotter, x, mirror_x, cx, cy, outer_rx, outer_ry, outer_rx + antialias_width, outer_ry + antialias_width,
                    antialias_width, gc, double_cx, double_cy, even_height, clip1, clip2, clip3, clip4);
            // The inner fringe lies between the solid inner ellipse and one shrunk by
            // antialias_width.
            drawInnerEdge(plotter, x, mirror_x, cx, cy, inner_rx, inner_ry, inner_rx - antialias_width, inner_ry - antialias_width,
                    antialias_width, gc, double_cx, double_cy, even_height, clip1, clip2, clip3, clip4);
        }
    }

    /**
     * Draws an anti-aliased filled dot of the given width centered on (cx, cy).
     */
    public static final void drawThickPoint(
            AbstractGraphicsEngine plotter,
            GraphicsContextOps gc,
            final int width,
            final int antialias_width,
            final int cx, final int cy
    )
    {
        // Readies the blender before the fringe pixels below are written.
        AlphaBlender.prepare(gc);

        // Example: width 4 and antialias_width 1 give radii 2 and 3, with squares 4 and 9.
        final float inner_radius = width / 2.f;
        final float outer_radius = antialias_width + inner_radius;
        // The box is rounded outward with floor and ceil, so partly covered edge pixels are
        // scanned.
        final int xmin = MathUtils.floorInt(cx - outer_radius);
        final int xmax = (int) MathUtils.ceil(cx + outer_radius);
        final int ymin = MathUtils.floorInt(cy - outer_radius);
        final int ymax = (int) MathUtils.ceil(cy + outer_radius);
        final float outer_radius_sq = MathUtils.square(outer_radius);
        final float inner_radius_sq = MathUtils.square(inner_radius);

        for (int x = xmin; x <= xmax; x++)
        {
            for (int y = ymin; y <= ymax; y++)
            {
                // The test uses squared distance. Only fringe pixels need a square root.
                final float delta = MathUtils.squaredDistance(cx, cy, x, y);

                if (delta < inner_radius_sq) {
                    // Per-pixel clip checks are requested for every pixel of a dot, whatever the
                    // clip.
                    plotter.checkAndDrawPixel(gc, x, y, GraphicsContextOps.getColor(gc), true);
                } else if (delta >= inner_radius_sq && delta < outer_radius_sq) {
                    // A pixel at squared distance 5 lies about 2.236 away, which is 0.236 into a
                    // fringe of width 1, giving a transparency of 60.
                    blendPixel(gc, x, y, MathUtils.abs(MathUtils.min(254,
                            (int) (255.0F * ((MathUtils.sqrt(delta) - inner_radius) / antialias_width)))), true);
                }
            }
        }
    }

    /**
     * Plots one mirrored arc pixel if its octant sector, as given by the mask, lies
     * within the arc, testing the pixel against the two arc end rays when needed.
     */
    private static boolean plotArcPixel(
            int direction,
            AbstractGraphicsEngine plotter,
            final GraphicsContextOps ctxt,
            final float Ax, final float Ay,
            final float Bx, final float By,
            final float  center_x, final float  center_y,
            final int x, final int y,
            int mask,
            int  color,
            final boolean clip, final int aa_level )
    {

        // Keeps only the part of the mask for this mirrored direction.
        mask = RotationMasks.extractSector(mask, direction);

        boolean drawn = false;

        // Sectors wholly outside or wholly inside the arc need no geometric test.
        if ( RotationMasks.isZero(mask))	// sector entirely outside the arc
        {
            drawn = false;
        }
        else if ( RotationMasks.isFullyCovered(mask))  // sector entirely inside the arc
        {
            drawn = true;
        }
        else
        {
            // The flags tell whether the end ray through A, the one through B, or both cross this
            // sector.
            final boolean has_ray_a = RotationMasks.isFlagOneSet(mask);
            final boolean has_ray_b   = RotationMasks.isFlagTwoSet(mask);

            // The orientation of the pixel against each end ray, from the centre to A and from the
            // centre to B, gives the side of the ray it lies on.
            final float side_a = MathUtils.orientation( center_x, center_y, Ax, Ay, x, y );
            final float side_b = MathUtils.orientation( center_x, center_y, Bx, By, x, y );

            final boolean within_a = ( side_a <= EPSILON );
            final boolean within_b = ( side_b >= EPSILON );

            // When both rays cross the sector and side_b is below side_a, passing either test is
            // enough. Otherwise the pixel must pass the test of every ray the sector holds.
            if ( has_ray_a && has_ray_b && ( side_b < side_a ) )
            {
                drawn = within_a || within_b;
            }
            else
            {
                drawn = ( !has_ray_a || within_a ) && ( !has_ray_b || within_b );
            }

        }

        if ( drawn )
        {
            plotPixelAlpha( plotter, ctxt, x, y, color, clip, aa_level );
        }

        // The result lets drawArc skip a coinciding copy in the next direction.
        return drawn;

    }

    /**
     * Writes the alpha {@code 255 - transparency} at (x, y), honouring the clip if requested.
     */
    private static void blendPixel( GraphicsContextOps ctxt, int x, int y, int transparency, boolean clip )
    {
        // With clip off the pixel is written without a clip check.
        if ( !clip || GraphicsContextOps.isInClip(ctxt, x, y) )
        {
            // The transparency is inverted into the written alpha: 0 writes 255 and 254 writes 1.
            AlphaBlender.writeAlpha(x, y, 255 - transparency);
        }

    }

    /**
     * A level of zero or below draws an opaque pixel in the given colour. Any higher level is
     * passed to blendPixel as transparency, and color is not used on that path.
     */
    private static void plotPixelAlpha(
            AbstractGraphicsEngine plotter,
            final GraphicsContextOps ctxt, final int x, final int y, final int color,
            final boolean clip, final int aa_level
    )
    {
        if ( aa_level <= 0 )
        {
            plotter.checkAndDrawPixel( ctxt, x, y, color, clip );
        }
        else
        {
            blendPixel( ctxt, x, y, aa_level, clip );
        }

    }

    /**
     * Cap code 1 draws a round cap, 2 a squared cap, and any other code no cap. In drawArc,
     * half_width is half the stroke width and outer_radius_sq includes the fringe.
     */
    private static void drawArcCap(AbstractGraphicsEngine plotter, GraphicsContextOps gc,
                                      final int xmin, final int ymin,
                                      final int xmax, final int ymax,
                                      final float px, final float py,
                                      final float x, final float y,
                                      final float angle,
                                      final float half_width, final float half_width_sq,
                                      final float outer_radius_sq, final float antialias_width,
                                      final float antialias_width_sq, int color, final boolean clip,
                                      final int cap_style, final boolean isRight)
    {
        switch ( cap_style )
        {
            case 1:
                fillWedge( plotter, gc, xmin, ymin, xmax, ymax, px, py, x, y, half_width, half_width_sq, outer_radius_sq, antialias_width, color, clip, isRight );
                break;

            case 2:
                drawAngledBand( plotter, gc, xmin, ymin, xmax, ymax, px, py, x, y, half_width, antialias_width, antialias_width_sq, angle, clip, isRight );
                break;

            default:
                break;
        }

    }

    /**
     * Squared-off cap: anti-aliases the pixels beyond the arc end, near the segment
     * across the stroke at (ax, ay), on one side of the end ray.
     */
    private static void drawAngledBand( AbstractGraphicsEngine plotter, GraphicsContextOps gc,
                                       final int xmin, final int ymin,
                                       final int xmax, final int ymax,
                                       final float px, final float py,
                                       final float ax, final float ay,
                                       final float half_width, final float antialias_width,
                                       final float antialias_width_sq, final float angle,
                                       final boolean clip,
                                       final boolean is_right )
    {
        // A squared cap only adds fringe pixels, so without a fringe it draws nothing.
        if ( antialias_width <= 0.f )
        {
            return;
        }

        // The sine is negated to match drawArc, where the arc points subtract the sine from y.
        final float cos_a = MathUtils.cos( angle );
        final float sin_a = -MathUtils.sin( angle );

        // The stroke's cross-section at the end point runs along the radial direction, half_width
        // each way: angle 0 at (20, ay) with half_width 2 spans x 18 to 22.
        final float outer_c_x = ax + cos_a * half_width;
        final float outer_c_y = ay + sin_a * half_width;
        final float inner_c_x = ax - cos_a * half_width;
        final float inner_c_y = ay - sin_a * half_width;

        for (int x = xmin; x <= xmax; x++)

            for (int y = ymin; y <= ymax; y++)
            {
                // Squared distance to that cross-section segment. Only pixels within
                // antialias_width of it are considered.
                final float delta = MathUtils.squaredSegmentDistance( x, y, outer_c_x, outer_c_y, inner_c_x, inner_c_y );

                if (delta < antialias_width_sq )
                {
                    // Only pixels on the cap's side of the ray from the centre through the end
                    // point are drawn, so the cap does not blend over the arc body. The side
                    // depends on is_right.
                    final float v = MathUtils.orientation( px, py, ax, ay, x, y );

                    if ( ( is_right && v > EPSILON ) || ( !is_right && v < EPSILON ) )
                    {
                        // Transparency grows from 0 on the segment to 255 at antialias_width away.
                        final int alpha = MathUtils.abs( (int) ( 255.f * MathUtils.sqrt( delta ) / antialias_width ) );
                        blendPixel( gc, x, y, alpha, clip );
                    }
                }

            }
    }

    /**
     * Round cap: a disc around the arc end point, limited to one side of the end ray.
     */
    private static void fillWedge(
            AbstractGraphicsEngine plotter,
            GraphicsContextOps gc,
            final int xmin, final int ymin,
            final int xmax, final int ymax,
            final float px, final float py,
            final float ax, final float ay,
            final float radius,
            final float radius_sq, final float outer_radius_sq, final float aa_width,
            int color,
            final boolean clip,
            final boolean is_right
    )
    {

        // Scans the whole box around the end point. Side and distance tests pick the pixels to
        // draw.
        for (int x = xmin; x <= xmax; x++)
            for (int y = ymin; y <= ymax; y++)
            {
                final float delta = MathUtils.squaredDistance( x, y, ax, ay );

                // Sign of this pixel against the ray from the centre through the end point. Only
                // one side belongs to the cap.
                final float v = MathUtils.orientation( px, py, ax, ay, x, y );

                if ( ( is_right && v > EPSILON ) || ( !is_right && v < EPSILON ) )
                {
                    /* 256 means outside the cap: nothing is drawn */
                    int px_alpha = 256;

                    // Inside the stroke radius the value 0 makes plotPixelAlpha draw the pixel
                    // opaque.
                    if ( delta <= radius_sq )
                    {
                        px_alpha = 0;
                    }
                    else if ( delta <= outer_radius_sq )
                    {
                        // In the fringe, radius 2 with antialias_width 2 and squared distance 9
                        // gives (3 - 2) / 2 of 255, which rounds to 128.
                        px_alpha = MathUtils.abs( MathUtils.min( 254,
                                MathUtils.round( 255.f * ( MathUtils.sqrt( delta ) - radius ) / aa_width ) ) );
                    }

                    // Pixels beyond the fringe keep 256 and are skipped.
                    if ( px_alpha < 256 )
                    {
                        plotPixelAlpha( plotter, gc, x, y, color, clip, px_alpha );
                    }

                }
            }
        }
}
