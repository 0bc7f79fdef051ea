/*
 * Holds route time and distance with the begin and end coordinates, icon and text of a maneuver,
 * plus a valid flag that starts false and is never set here. toString prints every field except
 * valid.
 */
package com.priretia.route;

public final class ManeuverSummary {
	public int routeSeconds;
	public int routeMeters;
	public int manLatBeg;
	public int manLonBeg;
	public int manLatEnd;
	public int manLonEnd;
	public int manIcon;
    public String manString;
    public boolean valid = false;

    public ManeuverSummary() {
    	super();
    }

    /**
     * Copies each field, including valid; manString is shared as an immutable String.
     */
    public ManeuverSummary(ManeuverSummary other) {
		super();
		this.routeSeconds = other.routeSeconds;
		this.routeMeters = other.routeMeters;
		this.manLatBeg = other.manLatBeg;
		this.manLonBeg = other.manLonBeg;
		this.manLatEnd = other.manLatEnd;
		this.manLonEnd = other.manLonEnd;
		this.manIcon = other.manIcon;
		this.manString = other.manString;
		this.valid = other.valid;
	}

	@Override
	public final String toString() {
        StringBuilder sb = new StringBuilder();
    	sb.append("manString=");
    	sb.append(manString);
    	sb.append(";manIcon=");
    	sb.append(manIcon);
    	sb.append(";manLatBeg=");
    	sb.append(manLatBeg);
    	sb.append(";manLatEnd=");
    	sb.append(manLatEnd);
    	sb.append(";manLonBeg=");
    	sb.append(manLonBeg);
    	sb.append(";manLonEnd=");
    	sb.append(manLonEnd);
    	sb.append(";routeMeters=");
    	sb.append(routeMeters);
    	sb.append(";routeSeconds=");
    	sb.append(routeSeconds);
    	return sb.toString();
    }
}
