/*
 * Holds a link's start and end points; computeBearing throws NullPointerException unless both have
 * been set.
 */
package com.vellavex.maneuvergen;

public class RouteLink {
	
	private GeoPoint from;
	private GeoPoint to;
	
	final public int computeBearing() {
		return from.bearingTo(to);
	}
	
	public GeoPoint getTo() {
		return to;
	}
	
	public void setTo(final GeoPoint position) {
		this.to = position;
	}
	
	public GeoPoint getFrom() {
		return from;
	}
	
	public void setFrom(final GeoPoint position) {
		this.from = position;
	}

}
