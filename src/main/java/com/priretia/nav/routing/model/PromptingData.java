package com.priretia.nav.routing.model;

import java.util.Vector;

/**
 * Guidance state computed for the current fix, read by the prompt manager to update the display
 * and to queue the announcements.
 */
public final class PromptingData {

    public boolean allowStale;
    public boolean offRoad;
    public boolean needsReset;
    public boolean atJunction;
    public boolean destinationAhead;
    public boolean smallIconFlag;

    public int bearing;
    public int bigIcon;
    public int bigIconType;
    public int bigIconSubtype;
    public int smallIcon;
    public int distanceToManeuver;
    public int distanceToEnd;
    public int etaSeconds;
    public int currentSpeed;
    public int progressPercent;
    public int remainingSeconds;
    public int routeIndex;
    public int speedLimit;

    /**
     * The names start empty rather than null until an update sets them; audioData and
     * announcements start null.
     */
    public String currentEdgeName = "";
    public String nextEdgeName = "";

    public byte[] audioData;

    public Vector<String> announcements;
}
