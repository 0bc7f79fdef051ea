/*
 * Rasterizes thick line segments and half-disc end caps onto an integer grid, passing each covered
 * cell to the subclass's plot. drawLine runs a Bresenham walk with a five-cell brush across the
 * minor axis. plotNeighborhood stamps a radius-2 disc around a point and keeps only the cells on
 * one side of a line through it. Neither routine deduplicates, so plot may receive the same cell
 * more than once.
 */
package com.vellavex.maneuvergen.impl;

public abstract class LinePlotter {
    /**
     * Keeps the cell when the 2D cross product of the edge vector with the cell's offset from
     * edge[0] is non-negative; for an edge pointing along (0, -1) this reduces to x - edge[0].x >=
     * 0.
     */
    private final void plotIfRightOfEdge(int x, int y, GridPoint[] edge) {
        boolean is_right = (edge[1].x - edge[0].x) * (y - edge[0].y) - (edge[1].y - edge[0].y) * (x - edge[0].x) >= 0; // true for points exactly on line
        if (is_right) plot(x, y);
    }

    public final void plotNeighborhood(int x, int y, GridPoint direction) {
        GridPoint[] edge = new GridPoint[]{new GridPoint(x, y), new GridPoint(x + direction.x, y + direction.y)};
        // Centre column, rows y - 2 through y + 2; with the two cells at distance 2 on row y and
        // the walk below, the stamp covers the 5 by 5 block minus its four corners, 21 cells in
        // all.
        for (int iy = y - 2; iy <= y + 2; iy++) {
            {
                plotIfRightOfEdge(x, iy, edge);
            }
        }
        plotIfRightOfEdge(x + 2, y, edge);
        plotIfRightOfEdge(x - 2, y, edge);
        // midpoint circle walk of radius 2 around (x, y)
        int a, b, d1, stepA, stepB;
        {
            a = 2;
            b = 0;
            d1 = 1 - a;
            stepA = -2 * a;
            stepB = 1;
            while (b < a) {
                if (d1 >= 0) {
                    a--;
                    stepA += 2;
                    d1 += stepA;
                }
                b++;
                stepB += 2;
                d1 += stepB;
                {
                    for (int v_y = y - a; v_y <= y + a; v_y++) {
                        plotIfRightOfEdge(x + b, v_y, edge);
                        plotIfRightOfEdge(x - b, v_y, edge);
                    }
                    for (int v_y = y - b; v_y <= y + b; v_y++) {
                        plotIfRightOfEdge(x + a, v_y, edge);
                        plotIfRightOfEdge(x - a, v_y, edge);
                    }
                }
            }
        }
    }

    public final void drawLine(int x0, int y0, int x1, int y1) {
        int tmp;
        if (x0 > x1) {
            tmp = x0;
            x0 = x1;
            x1 = tmp;
            tmp = y0;
            y0 = y1;
            y1 = tmp;
        }
        int dx = x1 - x0, dy = y1 > y0 ? y1 - y0 : y0 - y1, step = y1 >= y0 ? 1 : -1, e = 2 * dy - dx, i, j;
        if (dx > dy) {
            for (i = x0, j = y0; i <= x1; i++) {
                // d = 1..5 gives row offsets 0, +1, -1, +2, -2, so each column gets a
                // five-cell-tall brush centred on j.
                for (int d = 1; d <= 5; d++) {
                    if ((d & 1) == 1) plot(i, j - d / 2);
                    else plot(i, j + d / 2);
                }
                if (e < 0) e += 2 * dy;
                else {
                    j += step;
                    e += 2 * (dy - dx);
                }
            }
        } else {
            for (i = x0, j = y0, e = 2 * dx - dy; j != y1; ) {
                for (int d = 1; d <= 5; d++) {
                    if ((d & 1) == 1) plot(i - d / 2, j);
                    else plot(i + d / 2, j);
                }
                j += step;
                if (e < 0) e += 2 * dx;
                else {
                    i++;
                    e += 2 * (dx - dy);
                }
            }
        }
    }

    ;

    /**
     * Receives each grid cell produced by the line and neighborhood routines.
     */
    protected abstract void plot(int x, int y);
}
