/*
 * Read-only holder that exposes a distance to the beginning, a distance to the end, a heading and
 * a LatLon position through getters.
 */
package com.fenlerix.library.common.model.guidance;

import com.rennorex.location.LatLon;

public class GuidanceForecastPosition {

    private double mDistanceToBegin;
    private double mDistanceToEnd;
    private double mHeading;
    private LatLon mPosition;

    public double getDistanceToBegin() { return mDistanceToBegin;}

    public double getDistanceToEnd() { return mDistanceToEnd; }

    public double getHeading() { return mHeading; }

    public LatLon getPosition() { return mPosition; }
}
