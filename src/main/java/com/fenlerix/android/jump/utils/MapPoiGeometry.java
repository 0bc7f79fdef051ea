package com.fenlerix.android.jump.utils;

import com.fenlerix.library.common.model.mappoi.MapPoiElementModel;
import com.fenlerix.library.common.model.mappoi.MapPoiModel;

import java.util.List;

/**
 * Retrieve useful info from a POI Polygon
 */
public final class MapPoiGeometry {

    /**
     * Extract coordinates from a POI Polygon
     *
     * @param poiModel
     *        the POI
     * @return the latitude and longitude pairs of the polygon points
     */
    public static double[] extractCoordinates(MapPoiModel poiModel) {

        List<MapPoiElementModel> poiElementList = poiModel.get_elements();

        // leave room for the default shape used when no point is found
        double coordinates[] = new double[Math.max((poiElementList.size() + 1) * 2, 4)];
        int counter = 0;

        MapPoiElementModel known = null;
        MapPoiElementModel unknown = null;

        for (int i = 0; (i < poiElementList.size()); i++) {

            unknown = poiElementList.get(i);

            if (unknown == null) {
                // A missing element adds no point
            } else if (known == null) {
                // There is no previous element,
                // so we take the A point of the current one

                // Insert the latA, lngA
                coordinates[counter++] = unknown.get_latitudeA();
                coordinates[counter++] = unknown.get_longitudeA();

            } else {
                // The point is the intersection of the line through the A and B points
                // of the current element with the line through those of the previous one
                //
                // A0(LatA0, LgA0), B0(LatB0, LgB0) -> known
                // A1(LatA1, LgA1), B1(LatB1, LgB1) -> unknown

                double LatA0 = known.get_latitudeA();
                double LgA0 = known.get_longitudeA();
                double LatB0 = known.get_latitudeB();
                double LgB0 = known.get_longitudeB();

                double LatA1 = unknown.get_latitudeA();
                double LgA1 = unknown.get_longitudeA();
                double LatB1 = unknown.get_latitudeB();
                double LgB1 = unknown.get_longitudeB();

                // This is the cross product of the two direction vectors; it is zero when the
                // lines are parallel. denom2 is computed identically.
                double denom = ((LatA1 - LatB1) * (LgA0 - LgB0)) - ((LgA1 - LgB1) * (LatA0 - LatB0));
                double denom2 = ((LatA1 - LatB1) * (LgA0 - LgB0)) - ((LgA1 - LgB1) * (LatA0 - LatB0));


                // Parallel lines have no intersection, so the A point of the current element
                // stands in.
                if ((denom == 0) || (denom2 == 0)) {
                    // There is no point
                    coordinates[counter++] = unknown.get_latitudeA();
                    coordinates[counter++] = unknown.get_longitudeA();
                } else {
                    // There is a point, add the coordinates
                    coordinates[counter++] = ((((LatA1 * LgB1) - (LgA1 * LatB1)) * (LatA0 - LatB0)) - ((LatA1 - LatB1) * ((LatA0 * LgB0) - (LgA0 * LatB0)))) / denom;

                    coordinates[counter++] = ((((LatA1 * LgB1) - (LatB1 * LgA1)) * (LgA0 - LgB0)) - ((LgA1 - LgB1) * ((LatA0 * LgB0) - (LgA0 * LatB0)))) / denom2;
                }
            }

            // known also becomes null after a missing element, so the next element restarts from
            // its own A point.
            known = unknown;
        }

        // The B point of the last element closes the shape; it is skipped when the last element is
        // null.
        if (unknown != null) {
            // We insert the last point
            coordinates[counter++] = unknown.get_latitudeB();
            coordinates[counter++] = unknown.get_longitudeB();
        }

        if (counter == 0) {
            // No point found: return a minimal default shape
            coordinates[counter++] = 0;
            coordinates[counter++] = 0;

            // Default shape is the pair (0,0) and (0.001,0.001).
            coordinates[counter++] = .001;
            coordinates[counter++] = .001;
        }

        // The array is sized for the worst case: 3 elements give 8 doubles. Slots left unused by
        // null elements stay 0, and the length does not tell how many were filled.
        return coordinates;
    }
}
