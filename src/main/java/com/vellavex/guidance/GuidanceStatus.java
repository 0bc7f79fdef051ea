package com.vellavex.guidance;

import com.priretia.routing.model.Waypoint;

/** The guidance state handed to the listeners on each position update. */
public interface GuidanceStatus {
    /** whether the router is rerouting (the snapshot's routeActive) */
    boolean isRouteActive();
    /** whether guidance holds a route */
    boolean hasRoute();
    Waypoint getGeometry();
    int getIconCount();
    String getRoadName();
    int getSpeedLimit();
    boolean hasPrompt();
    int getDistanceToManeuver();
    int getDistanceToDestination();
    /** the position of this update, carrying the id of its position source */
    GpsFix getPosition();
    /** the last fix good enough to route from, or null */
    GpsFix getFix();
    /** the name of the next road */
    String getAdvisory();
    int getRemainingTime();
    java.util.Date getArrivalTime();
    /** the chain of points of the route ahead, or null */
    PromptInfo getPrompt();
    RouteBuffer getInstructions();
}
