/*
 * Single callback receiving the updated guidance track as an ArrayList of LatLon points.
 */
package com.fenlerix.library.common.listener.guidance;

import com.rennorex.location.LatLon;

import java.util.ArrayList;

public interface GuidanceTrackListener {
    void onGuidanceTrackUpdated(ArrayList<LatLon> trackPoints);
}
