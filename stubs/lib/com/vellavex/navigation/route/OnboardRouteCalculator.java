/*
 * Stand-in for the onboard routing engine (a native library with its own map data, which cannot
 * be had). Plain: the route is the straight line from the fix to the destination, cut into links
 * of at most 250 m, with the arrival maneuver on the last link.
 */
package com.vellavex.navigation.route;

import com.vellavex.maneuvergen.impl.RouteFailedException;
import com.vellavex.maneuvergen.impl.RouteFailedException.RouteFailureCode;
import com.vellavex.navigation.guidance.GpsPositionProvider;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;
import com.priretia.route.Maneuver;
import com.priretia.route.ManeuverSummary;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;

import java.util.Set;

public final class OnboardRouteCalculator extends RouteCalculator {

    private static final double TICKS = 600000.0;
    private static final double SPEED_MS = 13.9;

    public void startup(IocContainer container) {
    }

    public void shutdown() {
    }

    public Route2 calculateRoute(LocationFix origin, Waypoint destination, RouteMode mode, Set<RouteOption> options, Units units, String routeTag) {
        if (origin == null || !origin.hasFix && origin.latitudeE6 == 0 && origin.longitudeE6 == 0)
            throw new RouteFailedException("no origin", RouteFailureCode.INVALID_ORIGIN);
        if (destination == null || destination.latitudeRaw == 0 && destination.longitudeRaw == 0)
            throw new RouteFailedException("no destination", RouteFailureCode.INVALID_DESTINATION);
        final double lat0 = origin.latitude(), lon0 = origin.longitude();
        final double lat1 = destination.latitude(), lon1 = destination.longitude();
        final double total = GpsPositionProvider.distanceMeters(lat0, lon0, lat1, lon1);
        final int n = Math.max(1, (int) Math.ceil(total / 250));
        final int heading = (int) Math.round((Math.toDegrees(Math.atan2((lon1 - lon0) * Math.cos(Math.toRadians(lat0)), lat1 - lat0)) + 360) % 360);

        final Route2 route = new Route2(13);
        route.edges = new RouteLink[n];
        for (int i = n - 1; i >= 0; i--) {
            final RouteLink link = new RouteLink();
            link.id = (short) (i + 1);
            link.startLatitude = ticks(lat0 + (lat1 - lat0) * i / n);
            link.endLongitude = ticks(lon0 + (lon1 - lon0) * i / n);
            link.startLatitudeEnd = ticks(lat0 + (lat1 - lat0) * (i + 1) / n);
            link.endLatitude = ticks(lon0 + (lon1 - lon0) * (i + 1) / n);
            link.direction = (short) heading;
            link.heading = link.bearing = heading;
            link.length = (short) Math.round(total / n);
            link.linkClass = 2;
            link.mainEdge = true;
            link.dtd = link.dtm = (int) Math.round(total * (n - i - 1) / n);
            link.routeTravelTime = (int) Math.round(total * (n - i) / n / SPEED_MS);
            if (i == n - 1) {
                link.destination = true;
                link.maneuver = new Maneuver();
                link.maneuver.code = "D1,300,30\\01,arrive,\"Arrive at your destination\"";
            } else {
                link.nextLink = route.edges[i + 1];
            }
            route.edges[i] = link;
        }
        route.setExtraManeuvers(new ManeuverSummary[0]);
        route.routeComplete = true;
        route.label = destination.title;
        route.updateSeq = route.originX = ticks(lon0);
        route.updateCount = route.originY = ticks(lat0);
        return route;
    }

    private static int ticks(double degrees) {
        return (int) Math.round(degrees * TICKS);
    }
}
