package com.fenlerix.android.jump.utils;

import com.rennorex.location.LatLon;

/**
 * Calcule la distance d'un point par rapport à un corridor donné. Cette classe considère qu'un
 * corridor est composé de 2 points (un point de départ et un point d'arrivée) et d'une largeur
 * en mètres.
 *
 */
public final class RouteCorridor {

    LatLon start, end;
    int tolerance;

    /**
     * Crée un nouveau corridor à partir d'un point de départ et d'un point d'arrivée.
     * Par défaut, la largeur du corridor sera de 20 mètres.
     *
     * @param start Point de départ
     * @param end   Point d'arrivée
     */
    public RouteCorridor(LatLon start, LatLon end) {
        this.start = start;
        this.end = end;
        this.tolerance = 20;
    }

    /**
     * Sont considéré comme près du corridor les points qui sont compris dans le rectangle définit par les points d'extrémité du corridor,
     * et distants d'une valeur inférieur à la tolérence.
     */
    public final boolean isNearSegment(final LatLon point) {
        // Latitude and longitude are treated as plane coordinates for the projection test only.
        final double px = point.latitude;
        final double py = point.longitude;

        // Vrai si le point est compris dans le "rectangle" entouré par les 2 points de départs et d'arrivées
        boolean isInsideSquare =
                !((end.latitude - start.latitude) * (px - start.latitude) + (end.longitude - start.longitude) * (py - start.longitude) < 0) &&
                        ((start.latitude - end.latitude) * (px - end.latitude) + (start.longitude - end.longitude) * (py - end.longitude) >= 0);

        if (isInsideSquare) {
            final double area2 = 2 * haversineArea(start, end, point); // double de l'aire du triangle P1 P2 P (cf la formule de Héron).
            // Height of the triangle from side start-end: twice the area divided by the base, in
            // metres. When start equals end the base is 0 and the division yields infinity or NaN,
            // so the comparison is false.
            double distanceToP1P2 = area2 / haversineDistance(start.latitude, start.longitude, end.latitude, end.longitude); // Distance du point par rapport à la droite.
            return distanceToP1P2 <= tolerance;
        } else {
            return false;
        }
    }

    private static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Spherical law of cosines on a 6371009 m radius; the acos argument is kept within [-1, 1]
        // because rounding can push it just above 1 for almost identical points.
        double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2), dlam = Math.toRadians(lon2 - lon1);
        return 6371009.0d * Math.acos(Math.min(1.0d, Math.max(-1.0d, Math.sin(phi1) * Math.sin(phi2) + Math.cos(phi1) * Math.cos(phi2) * Math.cos(dlam))));
    }

    /**
     * Calcule la surface d'un triangle à partir des 3 cotés, en utilisant le principe de demi-périmètre et la formule d'Héron.
     */
    private static double haversineArea(LatLon corner1, LatLon corner2, LatLon corner3) {
        final double a = haversineDistance(corner1.latitude, corner1.longitude, corner2.latitude, corner2.longitude);
        final double b = haversineDistance(corner2.latitude, corner2.longitude, corner3.latitude, corner3.longitude);
        final double c = haversineDistance(corner1.latitude, corner1.longitude, corner3.latitude, corner3.longitude);
        final double p = (a + b + c) / 2.0;
        // abs guards against a slightly negative product from rounding on very flat triangles.
        return Math.sqrt(Math.abs(p * (p - a) * (p - b) * (p - c)));
    }
}
