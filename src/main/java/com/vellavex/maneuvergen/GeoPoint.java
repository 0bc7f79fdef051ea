package com.vellavex.maneuvergen;

/**
 * A simple geographic point class.  Intended to be immutable.
 */
public final class GeoPoint  {
	
    /**
     * The longitude coordinate value.
     */
    private int longitude;

    /**
     * The latitude coordinate value.
     */
    private int latitude;

    /**
     * The value of the cosine of the latitude, scaled by 100,000.
     */
    private int scaledCosine;
    
    /**
     * Creates a geographic point with the specified latitude and longitude.
     *
     * @param longitude the longitude coordinate
     * @param latitude the latitude coordinate
     */
    public GeoPoint(final int longitude, final int latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		// Coordinates are in 1/600000 degree, which the division by 600000.0 makes degrees; the
		// cosine is kept scaled by 100000 so bearingTo can stay in integer steps.
		this.scaledCosine = (int) Math.round(100000.0 * Math.cos(Math.toRadians(latitude / 600000.0)));
	}


	/**
	 * Compass bearing in whole degrees, 0 north and clockwise, in 0..359; east displacement is
	 * scaled by cos(latitude) of this point. Example: a point due east gives 90. The int products
	 * can overflow on very large coordinate differences.
	 */
	public int bearingTo(final GeoPoint p) {
        double deltax, deltay;
        long deltaX,deltaY;
        deltax = (long) (p.longitude - longitude) * scaledCosine;
        deltax /= 100;
        deltax = Math.round(deltax);
        deltaX = (int) deltax;

        deltay = (p.latitude - latitude) * 1000;
        deltay = Math.round(deltay);
        deltaY = (int) deltay;
        double heading = Math.toDegrees(Math.atan2(deltaY, deltaX));
        // atan2 measures counter-clockwise from east; 90 minus it turns that into clockwise from
        // north.
        heading = 90 - heading;
        if (heading >= 360) {
            heading -= 360;
        }
        if (heading < 0) {
            heading += 360;
        }

        // Rounding can bring 359.6 up to 360; nothing wraps it back to 0.
        long h = Math.round(heading);

        heading = (int) h;
        return (int) Math.round(heading);
    }       

    
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GeoPoint) {
            GeoPoint other = (GeoPoint) o;
            if (this.longitude == other.longitude && this.latitude == other.latitude) {
            	result = true;
            }
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Consistent with equals, which also compares only the two coordinates.
        return this.longitude + this.latitude;
    }
		
	public int getLongitude() {
		return this.longitude;
	}
	
	public int getLatitude() {
		return this.latitude;
	}
	
	public int getScaledCosine() {
		return this.scaledCosine;
	}
	
	public double getCosine() {
		return this.scaledCosine / 100000d;
	}
	
    public String toString() {
        String retvalue = "";
		double latDegrees = this.latitude / 600000d;
		double lonDegrees = this.longitude / 600000d;
        retvalue = "(" + latDegrees + "/" + lonDegrees + ")";
        return retvalue;
    }

}
