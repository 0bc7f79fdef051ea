/*
 * Mutable integer grid cell compared by value; newArray fills every slot with a fresh (0, 0)
 * instance so callers can write coordinates in place.
 */
package com.vellavex.maneuvergen.impl;

public final class GridPoint {
    public int x = 0, y = 0;

    public GridPoint() {

    }

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj) {
        return obj instanceof GridPoint && sameAs(((GridPoint) obj));
    }

    /**
     * Consistent with sameAs; x and y are public and mutable, so editing a point that is held in a
     * hash set or used as a map key strands it under its old hash.
     */
    public final int hashCode() {
        return 127531 * x + y;
    }

    public final boolean sameAs(GridPoint p) {
        return x == p.x && y == p.y;
    }

    public final String toString() {
        return "(" + x + ", " + y + ")";
    }

    public static final GridPoint[] newArray(int size) {
        GridPoint[] r = new GridPoint[size];
        for (int i = 0; i < r.length; i++) {
            r[i] = new GridPoint();
        }
        return r;
    }
}
