/*
 * Builds the body of a route-load request. buildLoadRouteRequest fills one loadRoute2 XmlElement,
 * serializes it with XmlParser and stores the text in the body of a new RouteLoadResult. String
 * arguments become attributes only when non-null, while int and boolean arguments are always
 * written. Several attributes get constant values whatever the arguments. The result's listener
 * and userData are left unset here.
 */
package com.priretia.routing.model;

import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

/**
 * Builds XML requests for route loading. Pure XML — no I/O, no state.
 */
public class RouteRequestBuilder {

    /** Builds a {@code <loadRoute2 …/>} XML request and returns it as a ready-to-send result. */
    public static RouteLoadResult buildLoadRouteRequest(String gpsEnabled, String networkId, String countryCode, String sessionId,
                                                        String centerAddress, String numSegments, int loadRoute, int requestType, int routeType, int maxLinks,
                                                        String carType, String optimization, boolean completeRoute, String maxCalcTime, String viewingDistance,
                                                        String name, String degPerTile, String dsn, int bitRate, String routeId) {
        XmlElement root = new XmlElement("loadRoute2");
        // Each String argument is written only when non-null, so a null leaves that attribute out
        // of the request instead of giving it an empty value.
        if (gpsEnabled  != null) root.setAttribute("gps",           gpsEnabled);
        if (networkId   != null) root.setAttribute("n",             networkId);
        if (countryCode != null) root.setAttribute("c",             countryCode);
        if (sessionId   != null) root.setAttribute("s",             sessionId);
        if (centerAddress != null) root.setAttribute("z",           centerAddress);
        if (numSegments != null) root.setAttribute("l",             numSegments);
        // The int arguments are always written through String.valueOf, so a zero still appears,
        // e.g. maxLinks 0 gives y="0".
        root.setAttribute("i", String.valueOf(loadRoute));
        root.setAttribute("v", String.valueOf(requestType));
        root.setAttribute("x", String.valueOf(routeType));
        root.setAttribute("y", String.valueOf(maxLinks));
        if (carType != null) root.setAttribute("carType",      carType);
        if (optimization != null) root.setAttribute("optimization",   optimization);
        // These avoid and map flags are constants that no argument can change; of the avoid flags,
        // only avoidTraffic is true.
        root.setAttribute("avoidMotorways",   "false");
        root.setAttribute("avoidFerries",     "false");
        root.setAttribute("avoidTraffic",     "true");
        root.setAttribute("avoidToll",        "false");
        root.setAttribute("companion",        "false");
        root.setAttribute("loadMap",          "false");
        root.setAttribute("mapWidth",         "0");
        root.setAttribute("mapHeight",        "0");
        root.setAttribute("maxCorridorSize",  "0");
        // String.valueOf on the boolean writes the literal text "true" or "false".
        root.setAttribute("completeRoute",    String.valueOf(completeRoute));
        root.setAttribute("lookaheadVersion", "13");
        root.setAttribute("fcd",              "false");
        if (maxCalcTime      != null) root.setAttribute("a",           maxCalcTime);
        if (viewingDistance  != null) root.setAttribute("u",           viewingDistance);
        if (name             != null) root.setAttribute("name",        name);
        if (degPerTile       != null) root.setAttribute("degPerTile",  degPerTile);
        if (dsn              != null) root.setAttribute("dsn",         dsn);
        // sampleFrequency is fixed, while bitRate comes from the argument and is always present.
        root.setAttribute("sampleFrequency",   "32000");
        root.setAttribute("bitRate",           String.valueOf(bitRate));
        if (routeId != null) root.setAttribute("routeID", routeId);

        // RouteResult.toString returns this body, so printing the result shows the serialized XML.
        RouteLoadResult result = new RouteLoadResult();
        result.body = XmlParser.serialize(root);
        return result;
    }

}
