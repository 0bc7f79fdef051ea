/*
 * Supplies fixed answers for subclasses that track no quality data: every has-method returns true,
 * and getAccuracy returns one static value shared by all instances. toString adds the age, the
 * current system time minus getTime().
 */
package com.rennorex.location;

import java.io.Serializable;

public abstract class DefaultLocation extends Location implements Serializable {
	private static final long serialVersionUID = -1078942768908450459L;

    
    private static float defaultAccuracy = 10;

    public float getAccuracy() {
        return defaultAccuracy;
    }

    public boolean hasCourse() {
        return true;
    }
    
    public boolean hasSpeed() {
        return true;
    }
    
    public boolean hasFix() {
      return true;
    }
    
    public boolean hasAccuracy() {
      return true;
    }    
    
    
    public String toString() {
    	return "Location JAVA(" + this.getLatitude() + "," + this.getLongitude() + "," + this.getCourse() + ","+ this.getSpeed() + "," +
				+ (System.currentTimeMillis() - this.getTime()) + "ms old)";
    }
    
}
