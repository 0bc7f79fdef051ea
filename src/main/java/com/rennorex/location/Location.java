/*
 * Abstract base for a position reading. It declares the accessors and the numeric fix-type codes,
 * plus static helpers that derive a fix code from a satellite count, optionally gated by accuracy.
 * getFormat returns a new BinaryLocationFormat on each call.
 */
package com.rennorex.location;

import java.io.Serializable;

public abstract class Location implements Serializable {
	private static final long serialVersionUID = 4904169629569980691L;

	public static LocationFormat getFormat() {
		return new BinaryLocationFormat();
	}
	
	
	public static final int FIX_NOFIX = 0;
	public static final int FIX_2D = 2;
	public static final int FIX_3D = 3;


	public static final int FIX_EXTRAPOLATED_TUNNEL		= 5;

	public static final int FIX_EXTRAPOLATED_GUIDANCE		= 6;

	public static final int FIX_EXTRAPOLATED_GPS_LOST		= 7;

	public static final int FIX_EXTRAPOLATED_TUNNEL_DEBUG		= 8;
	
	public static final int FIX_EXTRAPOLATED_GPS_LOST_GUIDANCE		= 9;


	public abstract long getGeneratedTime();
	
	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract double getAltitude();

	public abstract float getCourse();

	public abstract float getSpeed();
	
    public abstract int getFix();
    
    public abstract int getSatUsed();	

	public abstract long getTime();

	public abstract void setTime(long time);
	
    public abstract float getAccuracy();
    
    public abstract boolean hasAccuracy();    
	
    public abstract boolean hasCourse();
    
    public abstract boolean hasSpeed();
    
    public abstract boolean hasFix(); 

    /**
     * Three satellites give FIX_2D and four or more give FIX_3D. Anything lower, including
     * negatives, gives FIX_NOFIX.
     */
    public static int getFixFromSatellitesCount(int satCount) {
        int fix=Location.FIX_NOFIX;
        
        if (satCount==3) {
          fix=Location.FIX_2D;  
        }else if (satCount>3) {
          fix=Location.FIX_3D;
        }        
        return fix;
    }

    /**
     * Accuracy is checked first. If it is above accuracyLimit, or NaN (the comparison then fails),
     * the result is FIX_NOFIX whatever the count. E.g. 5 satellites, accuracy 20 and limit 50 give
     * FIX_3D.
     */
    public static int getFixFromSatellitesCountAndAccuracy(int satCount,float accuracy,float accuracyLimit) {
        int fix=Location.FIX_NOFIX;
        
        if (accuracy<=accuracyLimit) {
            if (satCount==3) {
              fix=Location.FIX_2D;  
            }else if (satCount>3) {
              fix=Location.FIX_3D;
            }     
        }
        return fix;
    }    
    
}
