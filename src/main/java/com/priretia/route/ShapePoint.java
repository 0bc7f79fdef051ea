/*
 * Segment filled by Maneuver.parse; endX and endY hold absolute values, not deltas.
 */
package com.priretia.route;

public final class ShapePoint {
    public int x;
    public int y;
    public int endX;
    public int endY;
    public int curvature;
}
