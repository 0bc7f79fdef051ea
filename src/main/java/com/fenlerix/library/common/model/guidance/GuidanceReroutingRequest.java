/*
 * Immutable request to compute a new route from a current point to a destination in a given route
 * style. All values are exposed as public final fields.
 */
package com.fenlerix.library.common.model.guidance;

import com.fenlerix.library.common.model.location.LocationModel;

public class GuidanceReroutingRequest {

    public final LocationModel current_point;
    public final LocationModel destination_point;
    public final int route_style;

    /**
     * route_style is stored as given, with no check against any style constant.
     */
    public GuidanceReroutingRequest(LocationModel current_point, LocationModel destination_point, int route_style) {
        this.current_point = current_point;
        this.destination_point = destination_point;
        this.route_style = route_style;
    }
}
