/*
 * Immutable computed route with an id, an ETA, a point list and a route style flagged as supplied
 * or not.
 */
package com.fenlerix.library.common.model.guidance;

import com.rennorex.location.LatLon;

import java.util.List;

public class Route {

    public final String route_id;
    public final int eta;
    public final List<LatLon> vectors;
    public final int route_style;
    public final boolean has_route_style;

    public Route(String route_id, int eta, List<LatLon> vectors, int route_style) {
        this.route_id = route_id;
        this.eta = eta;
        this.vectors = vectors;
        this.route_style = route_style;
        has_route_style = true;
    }

    /**
     * Without a style argument, route_style is set to 1, the same value as ROUTE_STYLE_FASTEST,
     * but has_route_style is false to mark it as not supplied.
     */
    public Route(String route_id, int eta, List<LatLon> vectors) {
        this.route_id = route_id;
        this.eta = eta;
        this.vectors = vectors;
        this.route_style = 1;
        has_route_style = false;
    }

}
