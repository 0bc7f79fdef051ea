/*
 * Immutable result of a route request: an error code and the list of routes returned.
 */
package com.fenlerix.library.common.model.guidance;

import java.util.List;

public class GuidanceRouteResponse {

    public final int error_code;
    public final List<Route> routes;

    public GuidanceRouteResponse(int error_code, List<Route> routes) {
        this.error_code = error_code;
        this.routes = routes;
    }

}
