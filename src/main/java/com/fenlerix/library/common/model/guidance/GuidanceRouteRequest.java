/*
 * Route calculation request holding start and destination points, an array of route option codes,
 * an optional route mode and route style each with a has-flag, and a destination name. The public
 * constructors fill in defaults and all lead into one private constructor. An omitted mode or
 * style is stored as 0 with its flag false, and an omitted name becomes an empty string.
 */
package com.fenlerix.library.common.model.guidance;

import com.fenlerix.library.common.model.location.LocationModel;

public class GuidanceRouteRequest {

    /**
     * Option codes 1 to 7 go into the route_options array. The class stores the array by reference
     * and does not check its contents.
     */
    public static final int ROUTE_OPTION_AVOID_FERRYBOAT = 1;
    public static final int ROUTE_OPTION_AVOID_FERRYRAIL = 2;
    public static final int ROUTE_OPTION_AVOID_TUNNEL = 3;
    public static final int ROUTE_OPTION_AVOID_BRIDGE = 4;
    public static final int ROUTE_OPTION_AVOID_TOLLROAD = 5;
    public static final int ROUTE_OPTION_AVOID_TOLLAREA = 6;
    public static final int ROUTE_OPTION_ENABLE_TRAFFIC = 7;

    public static final int ROUTE_MODE_CAR = 1;
    public static final int ROUTE_MODE_PEDESTRIAN = 2;
    public static final int ROUTE_MODE_COMMERCIAL = 3;
    public static final int ROUTE_MODE_CARPOOL = 4;

    public static final int ROUTE_STYLE_FASTEST = 1;
    public static final int ROUTE_STYLE_EASIEST = 2;
    public static final int ROUTE_STYLE_AVOID_TOLLROAD = 3;
    public static final int ROUTE_STYLE_SHORTEST = 4;

    public final LocationModel current_point;
    public final LocationModel destination_point;
    private final int[] route_options;
    private final int route_mode;
    private final boolean has_route_mode;
    private final int route_style;
    private final boolean has_route_style;
    public final String destination_name;

    /**
     * Options only: both mode and style are left unset and flagged as absent.
     */
    public GuidanceRouteRequest( LocationModel current_point, LocationModel destination_point, int[] route_options) {
        this(current_point, destination_point, route_options, 0, false, 0, false,"");
    }

    /**
     * Style is set and flagged as present, while mode stays 0 and flagged as absent.
     */
    public GuidanceRouteRequest( LocationModel current_point, LocationModel destination_point, int[] route_options, int route_style) {
        this(current_point, destination_point, route_options, 0, false, route_style, true,"");
    }

    /**
     * Delegates with an empty name. Both mode and style are marked present here, even when a
     * caller passes 0.
     */
    public GuidanceRouteRequest( LocationModel current_point, LocationModel destination_point, int[] route_options, int route_mode, int route_style) {
        this(current_point, destination_point, route_options, route_mode, route_style, "");
    }

    public GuidanceRouteRequest( LocationModel current_point, LocationModel destination_point, int[] route_options, int route_mode, int route_style, String destination_name) {
        this(current_point, destination_point, route_options, route_mode, true, route_style, true, destination_name);
    }

    /**
     * Each has_ flag records whether its companion value was supplied, since 0 is also the stored
     * default and cannot tell the two cases apart.
     */
    private GuidanceRouteRequest( LocationModel current_point, LocationModel destination_point, int[] route_options, int route_mode, boolean has_route_mode, int route_style, boolean has_route_style, String destination_name) {
        this.current_point = current_point;
        this.destination_point = destination_point;
        this.route_options = route_options;
        this.route_mode = route_mode;
        this.has_route_mode = has_route_mode;
        this.route_style = route_style;
        this.has_route_style = has_route_style;
        this.destination_name = destination_name;
    }
}
