package com.vellavex.navigation.route;

import com.vellavex.maplib.HybridMode;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;

import java.util.Set;

/** The options of a route request, kept by ClientRouting for the initial route and all reroutes. */
public final class RouteParams {
    public final Units units;
    public final RouteMode mode;
    public final Set<RouteOption> options;
    public final HybridMode hybridMode;
    public final HybridMode trafficHybridMode;
    /** the route's language tag ("en-US"), also used as the onboard route tag */
    public final String routeTag;
    public final String language;
    /** the route id sent with the server requests */
    public final String routeId;
    /**
     * These are not final and start as null or 0; they are set after construction.
     */
    public String dataPath;
    public String configId;
    public int minTimeout;
    public int sessionId;

    /**
     * The options set is kept as passed, not copied, so later changes to it show in
     * optionsToString.
     */
    public RouteParams(Units units, RouteMode mode, Set<RouteOption> options, HybridMode hybridMode,
            HybridMode trafficHybridMode, String language, String routeId) {
        this.units = units;
        this.mode = mode;
        this.options = options;
        this.hybridMode = hybridMode;
        this.trafficHybridMode = trafficHybridMode;
        // routeTag and language always hold the same value.
        this.routeTag = language;
        this.language = language;
        this.routeId = routeId;
    }

    /** the options as the server expects them: names joined by ',' */
    public String optionsToString() {
        // null options give null and an empty set gives "". Order follows the set's iteration,
        // e.g. an EnumSet of both options gives "FASTEST,ENABLE_TRAFFIC".
        if (options == null)
            return null;
        final StringBuilder sb = new StringBuilder();
        for (RouteOption option : options) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(option.name());
        }
        return sb.toString();
    }

    /**
     * Null units give null rather than throwing.
     */
    public String getUnitsName() {
        return units != null ? units.name() : null;
    }
}
