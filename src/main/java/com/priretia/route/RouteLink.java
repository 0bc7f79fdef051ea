/*
 * Decodes one route link from a ByteArrayBitReader and holds it alongside state that parse leaves
 * untouched, such as dtm, dtd, mainEdge, onRamp, sequence, the angle fields, startLatitudeEnd and
 * nextLink. parse may create a nested Maneuver and SpeedLimit, reads the name and derives
 * normalizedName from it, and adds bit statistics to a shared ParseCounters. Which fields are
 * present depends on the schema number, so it must match the data being read.
 */
package com.priretia.route;

import com.priretia.javax.microedition.util.ByteArrayBitReader;

/**
 * ROUTE LINKS
 */
public final class RouteLink {
    public short id;
    public int endLongitude;
    public int startLatitude;
    public int endLatitude;
    public int startLatitudeEnd;
    public short direction;
    public short length;
    public byte linkClass;
    public boolean tollRoad;
    public boolean intermediate;
    public int routeTravelTime;

    public short startIndex;
    public short endIndex;
    public boolean reversed;

    public int dtm;
    public int dtd;
    public boolean mainEdge;
    public boolean onRamp;

    public int sequence;
    public int turnAngle;
    public int heading;
    public int bearing;

    public Maneuver maneuver = null;
    public SpeedLimit speedLimit = null;
    public String name = "";
    public String normalizedName = "";
    public RouteLink nextLink = null;
    public boolean destination;
    public boolean controlledAccess;
    public boolean restricted = false;
    public boolean underConstruction = false;
    public boolean crossStreet = false;
    public int exitIndex = -1;
    public int exitDistance = 0;
    public int laneCount = 0;
    public boolean hasLaneInfo = false;
	public boolean hasSignage = false;
	public int roadNumber = 0;
	public int roadClass = 0;
    public String exitName = "";

    public boolean ferry;

    public RouteLink() {
	}

    /**
     * maneuver and speedLimit get new copies, but nextLink and the schema 12 fields (exitIndex
     * through exitName) are not copied and keep their defaults.
     */
    public RouteLink(RouteLink other) {
		super();
		this.id = other.id;
		this.endLongitude = other.endLongitude;
		this.startLatitude = other.startLatitude;
		this.endLatitude = other.endLatitude;
		this.startLatitudeEnd = other.startLatitudeEnd;
		this.direction = other.direction;
		this.length = other.length;
		this.linkClass = other.linkClass;
		this.tollRoad = other.tollRoad;
		this.intermediate = other.intermediate;
		this.routeTravelTime = other.routeTravelTime;
		this.destination = other.destination;
		this.controlledAccess = other.controlledAccess;
		this.ferry = other.ferry;
		if (other.maneuver != null)
			this.maneuver = new Maneuver(other.maneuver);
		if (other.speedLimit != null)
			this.speedLimit = new SpeedLimit(other.speedLimit);
		this.name = other.name;
		this.normalizedName = other.normalizedName;
		this.startIndex = other.startIndex;
		this.endIndex = other.endIndex;
		this.reversed = other.reversed;
		this.dtm = other.dtm;
		this.dtd = other.dtd;
		this.mainEdge = other.mainEdge;
		this.onRamp = other.onRamp;
		this.restricted = other.restricted;
		this.underConstruction = other.underConstruction;
		this.sequence = other.sequence;
		this.turnAngle = other.turnAngle;
		this.heading = other.heading;
		this.bearing = other.bearing;
		this.crossStreet = other.crossStreet;
	}

    public final boolean isMainOrDestination() {
        return mainEdge || destination;
    }

    public final void parse(int idBase, ByteArrayBitReader pis, int schema, ParseCounters parseCounters) {

        boolean speedLimitDefined;
        boolean ziSymbolDefined;
        boolean hasManeuver;

        int startPos = pis.bitPosition();

        // The sum is cast to short, so a value above 32767 wraps to negative; the cast value is
        // also the Maneuver's idBase.
        id = (short) (pis.readSignedBitsOr(4, 12, 16) + idBase);
        hasManeuver = pis.readFlag();
        // without a maneuver the entry still counts as one
        int maneuverBits = 1;
        if (hasManeuver) {
            int maneuverStart = pis.bitPosition();
            maneuver = new Maneuver();
            maneuver.parse(id, pis, schema);
            int n = pis.bitPosition();
            // Adds one to the maneuver's own bit span, e.g. maneuverStart 40 and n 160 give 121.
            maneuverBits = n - maneuverStart + 1;
            parseCounters.nestedCount++;
        }
        endLongitude = pis.readSignedBitsOr(12, 24);
        startLatitude = pis.readSignedBitsOr(12, 24);

        // The hasManeuver flag read earlier also selects how direction is decoded here, and below
        // how routeTravelTime is decoded.
        if (hasManeuver)
            direction = (short) pis.readBits(9);
        else
            direction = (short) pis.readSignedBitsOr(4, 10);

      	length = (short) pis.readBitsOr(8, 12, 20);

        linkClass = (byte) pis.readBits(4);
        tollRoad = pis.readFlag();
        intermediate = pis.readFlag();
        // Both schema and hasManeuver choose the reader call for travel time, and schema 8 and
        // later use larger arguments than older data.
        if (schema >= 8) {
            if (hasManeuver)
                routeTravelTime = pis.readBits(20);
            else
                routeTravelTime = pis.readBitsOr(1, 5, 20);
        } else { // schema < 8
            if (hasManeuver)
                routeTravelTime = pis.readBits(12);
            else
                routeTravelTime = pis.readBitsOr(1, 5, 12);
        }
        startIndex = (short) pis.readBitsOr(1, 8);
        endIndex = (short) pis.readBitsOr(1, 8);
        destination = pis.readFlag();
        // On older schemas controlledAccess and ferry are not read and keep their current values,
        // false on a fresh instance.
        if (schema >= 5) {
            controlledAccess = pis.readFlag();
            ferry = pis.readFlag();
        }
        if (schema < 4) {
            // two flags only present in old schemas, skipped
            pis.readFlag();
            pis.readFlag();
        }
        speedLimitDefined = pis.readFlag();
        if (speedLimitDefined) {
            // The loop starts at 2 because category and the speed pair count as the first two of
            // nbBytes. The rest is discarded, e.g. nbBytes 4 skips two more readSignedBits(8)
            // values.
            int nbBytes = pis.readBits(16);
            speedLimit = new SpeedLimit();
            speedLimit.category = pis.readBits(8);
            // The stored value is in tens, so a raw 5 gives 50 kph.
            speedLimit.speedKph = pis.readBits(5) * 10;
            pis.readSignedBits(3);
            for (int i = 2; i < nbBytes; i++) {
                pis.readSignedBits(8);
            }
        }
        name = pis.readString();
        // Trims and uppercases with the default locale, e.g. " Main St " becomes "MAIN ST".
        normalizedName = name.trim().toUpperCase();
        ziSymbolDefined = pis.readFlag();
        if (ziSymbolDefined) {
            // These entries are read only to move past them, so the flags that follow stay
            // aligned.
            int ziCount = pis.readBits(16);
            for (int i = 0; i < ziCount; i++) {
                 pis.readSignedBits(8);
            }
        }

        if (schema >= 3) {
            this.restricted = pis.readFlag();
        }
        if (schema >= 4) {
            this.underConstruction = pis.readFlag();
        }

        if (schema >= 9) {
            this.crossStreet = pis.readFlag();
        }

        // Schemas below 12 leave these fields at their initial -1, 0, false and "" values.
        if (schema >= 12) {
            this.exitIndex = pis.readSignedBitsOr(1, 8, 24);
            this.exitDistance = pis.readBitsOr(8, 16, 29);
            this.laneCount = pis.readBitsOr(1, 12);
            this.hasLaneInfo = pis.readFlag();
            this.hasSignage = pis.readFlag();
            this.roadNumber = pis.readBitsOr(1, 8);
            this.roadClass = pis.readBitsOr(1, 8);
            this.exitName = pis.readString();
        }

        int endPos = pis.bitPosition();
        int nBits = endPos - startPos;

        // entryCount gains maneuverBits, which is 1 without a maneuver, and bitCount gains the
        // rest. For example, a 300-bit link holding a 121-bit maneuver adds 121 and 179.
        parseCounters.entryCount += maneuverBits;
        parseCounters.bitCount += (nBits - maneuverBits);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=");
        sb.append(id);
        sb.append(";direction=");
        sb.append(direction);
        sb.append(";mainedge=");
        sb.append(mainEdge);
        sb.append(";class=");
        sb.append(linkClass);
        sb.append(";intermediate=");
        sb.append(intermediate);
        sb.append(";name=");
        sb.append(name);
        sb.append(";crossStreet=");
        sb.append(crossStreet);
        sb.append(";dtm=");
        sb.append(dtm);
        sb.append(";dtd=");
        sb.append(dtd);
        sb.append(";destination=");
        sb.append(destination);
        sb.append(";routeTraveTime=");
        sb.append(routeTravelTime);

        sb.append(";manuever=");
        sb.append(maneuver != null ? maneuver.toString() : "null");

        sb.append(";coordinates=");
        // Raw values are divided by 600000.0, e.g. 30000000 prints as 50.0.
        sb.append(startLatitude / 600000.0);
        sb.append("/");
        sb.append(endLongitude / 600000.0);
        sb.append("->");
        sb.append(startLatitudeEnd / 600000.0);
        sb.append("/");
        sb.append(endLatitude / 600000.0);
        sb.append(";raw=");
        sb.append(startLatitude);
        sb.append("/");
        sb.append(endLongitude);
        sb.append("->");
        sb.append(startLatitudeEnd);
        sb.append("/");
        sb.append(endLatitude);
        sb.append(";length=");
        sb.append(length);
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public final void finalize() {
    }

}
