/*
 * A snapshot of a position with course, speed, altitude, accuracy, fix type and satellite count.
 * It overrides DefaultLocation's fixed answers with per-instance values and flags. The
 * constructors differ only in which values are passed and which are defaulted: omitted altitude is
 * 0, omitted accuracy is 10 and counted as present, omitted fix is FIX_3D with hasFix false, and
 * satUsed defaults to 0. generatedTime always records Clock.now() at construction, apart from the
 * reported time.
 */
package com.rennorex.location;

import com.lordevia.time.Clock;

import java.io.Serializable;

public class BasicLocation extends DefaultLocation implements Serializable {
	private static final long serialVersionUID = -4792638397006761524L;

	private final double latitude;

	private final double longitude;

	private final double altitude;

	private final float course;

	private final float speed;

	/**
	 * The only field that is not final. setTime replaces it, while generatedTime keeps the moment
	 * of construction.
	 */
	private long time;
	
	private final float accuracy;
	
	private final boolean hasAccuracy;
	
	private final boolean hasCourse;
	
	private final boolean hasSpeed;
	
	private final int fix;
	
	private final int satUsed;
	
	private final boolean hasFix;
	
    private final long generatedTime;
    
	/**
	 * time comes from Clock.now(), the same source as generatedTime, so the two start equal up to
	 * the gap between the two calls.
	 */
	public BasicLocation(double latitude, double longitude,  float course, float speed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = 0;
		this.course = course;
		this.speed = speed;
		this.time = Clock.now();
		this.accuracy = 10;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=FIX_3D;
		this.satUsed=0;
		this.hasFix=false;
        this.generatedTime = Clock.now();
	}

	/**
	 * Here time comes from System.currentTimeMillis() instead of Clock.now(), so it can differ
	 * from generatedTime if Clock.now() reports another time base.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = System.currentTimeMillis();
		this.accuracy = 10;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=FIX_3D;
		this.satUsed=0;
		this.hasFix=false;
        this.generatedTime = Clock.now();
	}

	/**
	 * The caller supplies time. Passing course or speed as Float.NaN marks that value missing
	 * through hasCourse or hasSpeed.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, long time) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = 10;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=FIX_3D;
		this.satUsed=0;
		this.hasFix=false;
        this.generatedTime = Clock.now();
	}

	/**
	 * A NaN accuracy sets hasAccuracy false, the only constructor that derives that flag from the
	 * value. getAccuracy still returns the NaN.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, float accuracy, long time) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = accuracy;
		this.hasAccuracy = !Float.isNaN(accuracy);
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=FIX_3D;
		this.satUsed=0;
		this.hasFix=false;
        this.generatedTime = Clock.now();
	}

	/**
	 * All three has-flags come straight from the arguments, not from NaN checks, so a caller can
	 * mark a real value absent or a NaN value present. fix stays FIX_3D with hasFix false.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, float accuracy, long time,boolean gotAccuracy, boolean gotCourse, boolean gotSpeed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = accuracy;
		this.hasAccuracy = gotAccuracy;
		this.hasCourse = gotCourse;
		this.hasSpeed = gotSpeed;
		this.fix=FIX_3D;
		this.satUsed=0;
		this.hasFix=false;
        this.generatedTime = Clock.now();
	}

	/**
	 * The fully explicit form: every value and flag, including fix and hasFix, is taken as given.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, float accuracy, long time,int fix,int satUsed,boolean gotAccuracy, boolean gotCourse, boolean gotSpeed,boolean gotFix) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = accuracy;
		this.hasAccuracy = gotAccuracy;
		this.hasCourse = gotCourse;
		this.hasSpeed = gotSpeed;
		this.fix=fix;
		this.hasFix=gotFix;
		this.satUsed=satUsed;
        this.generatedTime = Clock.now();
	}
	
	
	/**
	 * Passing a fix and satellite count sets hasFix true. Altitude is 0, and the short fix is
	 * widened into the int field.
	 */
	public BasicLocation(double latitude, double longitude, float course, float speed, long time, short fix,	int satUsed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;			
		this.altitude = 0;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = 10;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=fix;
		this.satUsed=satUsed;
		this.hasFix=true;
        this.generatedTime = Clock.now();
	}

	/**
	 * Like the short-fix form but with an altitude and an int fix. Accuracy still defaults to 10.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, long time,int fix,int satUsed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = 10;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=fix;
		this.satUsed=satUsed;
		this.hasFix=true;
        this.generatedTime = Clock.now();
	}

	/**
	 * hasAccuracy is set true here even for a NaN accuracy, unlike the constructor that takes
	 * accuracy and time without a fix.
	 */
	public BasicLocation(double latitude, double longitude, double altitude, float course, float speed, float accuracy, long time,int fix,int satUsed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.course = course;
		this.speed = speed;
		this.time = time;
		this.accuracy = accuracy;
		this.hasAccuracy = true;
		this.hasCourse = (!Float.isNaN(course));
		this.hasSpeed = (!Float.isNaN(speed));
		this.fix=fix;
		this.satUsed=satUsed;
		this.hasFix=true;
        this.generatedTime = Clock.now();
	}

	
    public long getGeneratedTime() {
        return generatedTime;
    }
    
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getCourse() {
		return course;
	}

	public float getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}
	
    public int getFix() {
        return fix;
    }
    
    public int getSatUsed() {
        return satUsed;
    }

	public void setTime(long time) {
		this.time = time;
	}
	
    public float getAccuracy() {
        return accuracy;
    }
    
    public boolean hasAccuracy() {
        return hasAccuracy;
    }
    
    public boolean hasCourse() {
        return hasCourse;
    }
    
    public boolean hasSpeed() {
        return hasSpeed;
    }
	
    public boolean hasFix() {
        return hasFix;
    }	

}
