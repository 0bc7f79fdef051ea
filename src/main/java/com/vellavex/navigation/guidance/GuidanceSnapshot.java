/*
 * Holds one guidance state, filled by GuidanceModel for each GPS fix and passed to the
 * RouteListener as a GuidanceStatus. Its fields are public and are set directly. Getters either
 * wrap a stored fix in a new PositionInfo or GpsFix, or read through the PromptManager in route.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.guidance.GpsFix;
import com.vellavex.guidance.GuidanceObserver;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.guidance.PositionInfo;
import com.vellavex.guidance.PromptInfo;
import com.vellavex.guidance.RouteBuffer;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;
import com.priretia.route.RouteLink;

import java.util.Date;

public final class GuidanceSnapshot implements GuidanceStatus {
	
	public LocationFix mapFix;
	public LocationFix routingFix;
	public LocationFix gpsFix;
	public boolean routeActive;
	public PromptManager route;
	public RouteBuffer instructions;
	public GuidanceObserver listener = null;
	
	public PositionInfo getCurrentManeuver()
	{
		// Built from the raw GPS fix; null when there is none.
		return (gpsFix != null) ? new PositionInfo(gpsFix) : null;
	}

	public PositionInfo getNextManeuver()
	{
		// Built from the routing fix; null when there is none.
		return (routingFix != null) ? new PositionInfo(routingFix) : null;
	}
	
	@Override
	public GpsFix getPosition()
	{
		// gpsFix must be set; unlike getFix, there is no null check.
		return new GpsFix(gpsFix);
	}

	@Override
	public GpsFix getFix()
	{
		return (routingFix != null) ? new GpsFix(routingFix) : null;
	}

	public boolean isOnRoute()
	{
		// On route only when the route, its position and that position's graph all exist.
		return this.route != null
			   && route.getGpsPosition() != null
			   && route.getGpsPosition().hasGraph();
	}
	
	public boolean hasPrompt()
	{
		return this.isOnRoute()
			   && route.lookAheadEdge != null;
	}

	@Override
	public boolean isRouteActive()
	{
		return this.routeActive;
	}

	@Override
	public boolean hasRoute()
	{
		return this.route != null;
	}
	@Override
	public Waypoint getGeometry() 
	{
		// This getter and the route getters below it, apart from getArrivalTime, dereference
		// route, so callers must check hasRoute first.
		return this.route.getDestinationInfo();
	}
	@Override
	public int getIconCount() {
		int	iconCount = 0;
		if (this.route.maneuverInstructions != null)
		{
			// The count comes from maneuverInstructions, and is zero with a warning when there are
			// none.
			iconCount = this.route.maneuverInstructions.getIcon();
		}
		else
		{
			Log.warn(Log.GUIDANCE, "no maneuver icons..returning zero");
		}
		return iconCount;
	}
	public String getAdvisory() {
		return this.route.getNextRoadName();
	}
	public int getDistanceToManeuver() {
		return this.route.getDistanceToManeuver();
	}
	public int getDistanceToDestination() {
		return this.route.getDistanceToEnd();
	}
	public int getRemainingTime() {
		return this.route.getRemainingSeconds();
	}
	/** Null without a route: the route listeners read a null arrival time as no ETA to show. */
	public Date getArrivalTime() {
		return (this.route != null) ? this.route.getArrivalTime() : null;
	}
	public PromptInfo getPrompt()
	{
		final RouteLink edge = this.route.lookAheadEdge;
		// Returns null when there is no look-ahead edge, for example after terminateRoute2.
		return (edge != null) ? new PromptInfo(edge) : null;
	}
	public RouteBuffer getInstructions() 
	{
		return instructions;
	}
	@Override
	public String getRoadName() 
	{
		// The label of the active graph in the fix's matcher; null when the fix, matcher or graph
		// is missing.
		return (gpsFix != null 
				&& gpsFix.matcher != null 				
				&& gpsFix.matcher.activeGraph() != null) ? gpsFix.matcher.activeGraph().label : null;
	}
	/**
	 * Returns the matched edge's speed limit in km/h, or 0 when there is no fix, edge or limit.
	 */
	@Override
	public int getSpeedLimit() {
	    return (gpsFix != null && gpsFix.edge != null && gpsFix.edge.speedLimit != null) ? gpsFix.edge.speedLimit.speedKph : 0;
	}
}
