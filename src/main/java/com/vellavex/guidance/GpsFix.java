/*
 * Holds one position with fixed-point coordinates, built either from degrees and a heading or by
 * copying a LocationFix field by field, and printed in degrees for logs.
 */
package com.vellavex.guidance;

import com.priretia.routing.model.LocationFix;

/** A position as the GuidanceApi hands it in (origins) and out (guidance updates). */
public final class GpsFix {
    public int latitudeE6;
    public int longitudeE6;
    public int heading;
    public int altitude;
    public int accuracy;
    public int speedCmPerS;
    /** the serial of the position source that produced this fix */
    public int serialSourceId;
    public boolean hasHeading;
    public boolean hasFix;
    public boolean pulse;
    public long timestamp;

    public GpsFix(double latitude, double longitude, float heading) {
        // Degrees are scaled by LocationFix.FIXED_PRECISION and rounded to the nearest int;
        // altitude, accuracy, speed and source id stay 0, and pulse stays false.
        this.latitudeE6 = (int) Math.round(latitude * LocationFix.FIXED_PRECISION);
        this.longitudeE6 = (int) Math.round(longitude * LocationFix.FIXED_PRECISION);
        this.heading = Math.round(heading);
        this.hasHeading = true;
        this.hasFix = true;
        this.timestamp = System.currentTimeMillis();
    }

    public GpsFix(LocationFix fix) {
        latitudeE6 = fix.latitudeE6;
        longitudeE6 = fix.longitudeE6;
        heading = fix.heading;
        altitude = fix.altitude;
        accuracy = fix.accuracy;
        speedCmPerS = fix.speedCmPerS;
        // The fix's index becomes the source id, and its timeMillis becomes the timestamp.
        serialSourceId = fix.index;
        hasHeading = fix.hasHeading;
        hasFix = fix.hasFix;
        pulse = fix.pulse;
        timestamp = fix.timeMillis;
    }

    public boolean isValid() {
        // A pulse fix counts as invalid even when hasFix is set.
        return hasFix && !pulse;
    }

    @Override
    public String toString() {
        // Divides the fixed-point coordinates by 1e6, so a latitudeE6 of 52520000 prints as 52.52;
        // +pulse appears only for pulse fixes.
        return latitudeE6 / 1e6 + "/" + longitudeE6 / 1e6 + " h=" + heading + " acc=" + accuracy + " v=" + speedCmPerS
            + " src=" + serialSourceId + (hasFix ? " +fix" : " -fix") + (pulse ? " +pulse" : "");
    }
}
