/*
 * Request for an ETA, built in one of two forms: from a full route request, or from a route id
 * together with current and destination points and a route style.
 */
package com.fenlerix.library.common.model.guidance;

import com.fenlerix.library.common.model.location.LocationModel;

public class GuidanceGetEtaRequest {

    public final String request_id;
    public final GuidanceRouteRequest route;
    public final String route_id;
    public final LocationModel current_point;
    public final LocationModel destination_point;
    public final int route_style;

    /**
     * Route-request form. The id-based fields are left null and route_style is 0, so a reader can
     * tell which form it has by whether route is non-null.
     */
    public GuidanceGetEtaRequest(String request_id, GuidanceRouteRequest route ) {
        this.request_id = request_id;
        this.route = route;
        this.route_id = null;
        this.current_point = null;
        this.destination_point = null;
        this.route_style = 0;
    }

    /**
     * Id-based form. route is null, and the remaining fields are stored as given.
     */
    public GuidanceGetEtaRequest(String request_id, String route_id, LocationModel current_point, LocationModel destination_point, int route_style) {
        this.request_id = request_id;
        this.route = null;
        this.route_id = route_id;
        this.current_point = current_point;
        this.destination_point = destination_point;
        this.route_style = route_style;
    }
}
