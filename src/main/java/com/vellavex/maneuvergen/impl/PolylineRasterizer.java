/*
 * Turns a list of geographic vertices into the grid cells a route passes through at a given zoom.
 * rasterizePath sets scale, gridSize and points first, since projectVertex and plot read them. It
 * then projects each vertex to a cell, drops consecutive repeats, draws each segment with drawLine
 * and caps its far end with plotNeighborhood. plot collects cells into points while skipping
 * recent duplicates.
 */
package com.vellavex.maneuvergen.impl;

import com.vellavex.maneuvergen.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public final class PolylineRasterizer extends LinePlotter {
    public final GridPoint[] rasterizePath(List<GeoPoint> vertices, double zoom) {
        double ka, lambda;

        scale = Math.PI * zoom / 180.0 / 256.0;
        gridSize = 256;

        // Eight spare slots leave room for the extra second point added below; an empty vertex
        // list throws at get(0).
        GridPoint[] preliminary = GridPoint.newArray(vertices.size() + 8);
        projectVertex(preliminary[0], vertices.get(0));
        int size = 1;

        for (int i = 1; i < vertices.size(); i++) {
            projectVertex(preliminary[size], vertices.get(i));
            // A repeat of the last kept cell is not counted, so the next projection overwrites the
            // same slot; cells (3,4), (3,4), (5,4) keep (3,4), (5,4).
            if (size == 0 || !preliminary[size].sameAs(preliminary[size - 1])) {
                size++;
            }
        }

        // All vertices fell in one cell: a neighbour one cell diagonally toward the last vertex is
        // added so there is a segment to draw; a lone vertex gets (+1, +1), and equal coordinates
        // count as -1.
        if (size == 1) {
            if (vertices.size() > 1) {
                lambda = vertices.get(0).getLatitude() < vertices.get(vertices.size() - 1).getLatitude() ? 1 : -1;
                ka = vertices.get(0).getLongitude() < vertices.get(vertices.size() - 1).getLongitude() ? 1 : -1;
            } else {
                lambda = 1;
                ka = 1;
            }
            preliminary[size].x = preliminary[0].x + (int) (ka);
            preliminary[size].y = preliminary[0].y + (int) (lambda);
            ++size;
        }
        int ii;
        GridPoint[] ca = GridPoint.newArray(size);
        for (ii = 0; ii < size; ++ii) {
            ca[ii] = preliminary[ii];
        }

        points = new ArrayList<GridPoint>();

        for (ii = 0; ii + 1 < ca.length; ++ii) {
            drawLine(ca[ii].x, ca[ii].y, ca[ii + 1].x, ca[ii + 1].y);
            // The direction (dy, -dx) turns the half-plane test into a dot product with the
            // segment vector, so the cap keeps cells at or beyond the endpoint; for (0,0) to
            // (4,0), cell (5,0) is kept and (3,0) is not.
            plotNeighborhood(ca[ii + 1].x, ca[ii + 1].y, new GridPoint(ca[ii + 1].y - ca[ii].y, -ca[ii + 1].x + ca[ii].x));
        }
        return points.toArray(new GridPoint[0]);

    }

    private final void projectVertex(GridPoint out, GeoPoint point) {
        double lambda, ka;
        double lon = point.getLongitude();
        double lat = point.getLatitude();

        lon = lon / 180 * Math.PI;
        ka = lon / scale;

        // Latitude is folded to its absolute value for the table lookup and its sign restored
        // afterwards, so the mapping is symmetric about the equator.
        final boolean negate = lat < 0;
        if (negate) {
            lat = -lat;
        }

        final double m = lat * A_NORTH;
        final double v = m * COS_1_PREC;

        if (v < 1.0) {
            lambda = CubicInterpolation.interpolateCubic3(
                    v, coeffsLow[0], coeffsLow[1], coeffsLow[2]) / 32;
        } else if (v < 896) {
            final int index = (int) v;
            final int bi = index - 1;
            lambda = CubicInterpolation.interpolateCubic4(
                    v - index, coeffsLow[bi + 0], coeffsLow[bi + 1],
                    coeffsLow[bi + 2], coeffsLow[bi + 3]) / 32;
        } else {
            // Past the low table the lookup moves to the high table at four steps per unit; v =
            // 896 gives v16 = 3584, which MAX_LOW_INDEX maps to bi = 0.
            final double v16 = v * 4;
            if (v16 < 4093) {
                final int index = (int) v16;
                final int bi = index - MAX_LOW_INDEX;
                lambda = CubicInterpolation.interpolateCubic4(
                        v16 - index, coeffsHigh[bi + 0], coeffsHigh[bi + 1],
                        coeffsHigh[bi + 2], coeffsHigh[bi + 3]) / 16;

                if (lambda > MAX_LAMBDA) {
                    lambda = MAX_LAMBDA;
                }
            } else {
                // beyond the table: clamp near the poles
                lambda = MAX_LAMBDA;
            }
        }
        lambda = lambda * NORTH_YINV_PREC;


        if (negate) {
            lambda = -lambda;
        }
        lambda = lambda / scale;

        // Truncation plus a decrement for negative values rounds toward negative infinity for
        // fractional inputs: -0.5 becomes -1 and 2.7 becomes 2.
        int na = (int) ka;
        int la = (int) lambda;


        if (ka < 0) {
            --na;
        }
        if (lambda < 0) {
            --la;
        }

        // floor division so negative coordinates land in the correct cell
        out.x = (na < 0 ? na - (gridSize - 1) : na) / gridSize;
        // With gridSize 256, la = -1 and la = -256 both give -1, and la = 255 gives 0.
        out.y = (la < 0 ? la - (gridSize - 1) : la) / gridSize;


    }

    ;

    private int gridSize = 0;

    @Override
    protected final void plot(int x, int y) {
        // Only the last 45 collected cells are searched, keeping each call bounded; a cell that
        // returns after more than 45 others is added again.
        final int l = points.size() - 45;
        for (int k = l >= 0 ? l : 0; k < points.size(); k++) {
            if (points.get(k).x == x && points.get(k).y == y) {
                return;
            }
        }
        points.add(new GridPoint(x, y));
    }

    ;

    private List<GridPoint> points;

    private static final double A_NORTH = 745654.0444444445;

    private static final double COS_1_PREC = 1.52587890625e-05;

    private static final int MAX_LOW_INDEX = 3584;

    private static final double MAX_LAMBDA = 2.68435456E08;

    private static final double NORTH_YINV_PREC = 2.3406689268274554e-08;

    private static final int[] coeffsLow = CubicInterpolation.interpTableScaled;

    private static final int[] coeffsHigh = CubicInterpolation.interpTableShifted;


    private double scale;

}
