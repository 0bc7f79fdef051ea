package com.priretia.nav.routing.model;

import java.util.Vector;

/**
 * The prompt state worked out for one position on the route: icons, distances, times, road
 * names and the announcements to play.
 */
public final class PromptingData {

	public boolean allowStale;
	public boolean offRoad;
	public boolean needsReset;
	public boolean destinationAhead;
	public boolean atJunction;
	public boolean smallIconFlag;

	public int bearing;
	public int distanceToManeuver;
	public int routeIndex;
	public int etaSeconds;
	public int currentSpeed;
	public int distanceToEnd;
	public int remainingSeconds;
	public int bigIcon;
	public int smallIcon;
	public int bigIconType;
	public int bigIconSubtype;
	public int progressPercent;
	public int speedLimit;

	public String nextEdgeName = "";
	public String currentEdgeName = "";

	public byte[] audioData;
	public Vector<String> announcements;
}
