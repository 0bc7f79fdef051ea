package com.fenlerix.android.jump.view.map.coords;

import com.rennorex.location.LatLon;

import java.util.List;

public final class LatLonArrays {
  /**
   * Flattens the coordinates into an array of alternating latitude and longitude values.
   */
  public static final double[] toCoordinateArray(List<LatLon> latLonList) {
    // Two slots per point, so three points give a six-element array laid out lat0, lon0, lat1,
    // lon1, lat2, lon2; an empty list gives an empty array.
    double[] coordinateArray = new double[latLonList.size() * 2];
    int index = 0;
    for(LatLon latLon : latLonList) {
      coordinateArray[index++] = latLon.latitude;
      coordinateArray[index++] = latLon.longitude;
    }
    return coordinateArray;
  }
}
