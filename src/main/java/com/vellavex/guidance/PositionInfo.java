package com.vellavex.guidance;

import com.priretia.routing.model.LocationFix;

/** Position of a maneuver as seen from a fix. */
public final class PositionInfo {
    public final double latitude;
    public final double longitude;
    public final int heading;

    public PositionInfo(LocationFix fix) {
        // The values are read once at construction, so later changes to the fix are not seen.
        latitude = fix.latitude();
        longitude = fix.longitude();
        heading = fix.heading;
    }
}
