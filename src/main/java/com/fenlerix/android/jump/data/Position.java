/*
 * Holds a latitude and longitude that are wrapped into range on construction, and converts to and
 * from "lat lon" text. The string constructor accepts what toString writes, so positions
 * round-trip through L2SearchResult's latLon field.
 */
package com.fenlerix.android.jump.data;

import java.io.Serializable;

public class Position implements Serializable {
	private static final long serialVersionUID = 1L;

	private double lat, lon;

	public Position(double lat, double lon) {
		super();
		// Wraps the values: longitude 190 becomes -170 and -190 becomes 170; latitude 100 becomes
		// -80, while 45 stays 45.
		this.lat = (lat + 90 + 180) % 180 - 90;
		this.lon = (lon + 180 + 360) % 360 - 180;
	}
	
	/**
	 * string posStr formatted like "double, double" OR "double double"
	 */
	public Position(String posStr) {
		// A comma wins over a space; with neither, sepIndex is -1 and substring throws.
		// Double.parseDouble trims whitespace, so "48.5, 2.3" parses.
		int sepIndex = (posStr.indexOf(",") >= 0) ? posStr.indexOf(",") : (posStr.indexOf(" ") >= 0 ? posStr.indexOf(" ") : -1);
		lat = Double.parseDouble(posStr.substring(0, sepIndex));
		lat = (lat + 90 + 180) % 180 - 90;
		lon = Double.parseDouble(posStr.substring(sepIndex + 1));
		lon = (lon + 180 + 360) % 360 - 180;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
	
	@Override
	public Position clone() {
		return new Position(lat, lon);
	}

	@Override
	public String toString() {
		return lat + " " + lon;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Position other = (Position) obj;
		if (other.lat == this.lat && other.lon == this.lon) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.lat) ^ (Double.doubleToLongBits(this.lat) >>> 32));
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.lon) ^ (Double.doubleToLongBits(this.lon) >>> 32));
		return hash;
	}
}
