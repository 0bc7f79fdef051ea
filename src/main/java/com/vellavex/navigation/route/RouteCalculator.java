package com.vellavex.navigation.route;

import com.vellavex.maneuvergen.impl.RouteFailedException;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;
import com.priretia.route.Route2;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;

import java.util.Set;

/**
 * Component for onboard routing: calculates a route on the device instead of asking the server.
 */
public abstract class RouteCalculator implements Component {
    /**
     * @throws RouteFailedException when no route can be found; its code tells why
     */
    public abstract Route2 calculateRoute(LocationFix origin, Waypoint destination, RouteMode mode,
            Set<RouteOption> options, Units units, String routeTag);
}
