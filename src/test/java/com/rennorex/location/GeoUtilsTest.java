package com.rennorex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void distanceIsZeroForOnePointAndRightAcrossParis() {
        // Rounding puts the acos argument just above 1 here; the distance must still be 0.
        assertEquals(0.0, GeoUtils.haversineDistance(40.0032, 2.0, 40.0032, 2.0), 1e-6);
        // Eiffel Tower to Notre-Dame: about 4.1 km.
        assertEquals(4094, GeoUtils.haversineDistance(48.85826, 2.29452, 48.85297, 2.34991), 5);
    }

    @Test
    public void pairsWithOneDigitCoordinatesAreRead() {
        // Pairs are space-separated "lon,lat". "5,3" checks that single-digit values are read.
        LatLon[] points = LatLon.getFromPairs("5,3 2.35,48.85");
        assertEquals(2, points.length);
        assertNotNull(points[0]);
        assertEquals(3.0, points[0].latitude, 0);
        assertEquals(5.0, points[0].longitude, 0);
        assertEquals(48.85, points[1].latitude, 0);
    }
}
