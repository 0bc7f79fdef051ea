/*
 * Holds one vehicle fix of position, heading, speed, accuracy and position source, passed to
 * NavController.updateVehicle or given as the initial fix in the config. All fields are mutable
 * through setters after construction.
 */
package com.vellavex.navlib;

public final class VehicleUpdate {
	
	/**
	 * Codes for positionSource; the constructors that do not take a source use UNKNOWN.
	 */
	public final static int POSITION_SOURCE_HARDWARE 		= 0;
	public final static int POSITION_SOURCE_EXTRAPOLATED 	= 1;
	public final static int POSITION_SOURCE_UNKNOWN 		= 2;
	
	private double latitude;
	private double longitude;
	private float heading;
	
	//Optional
	private float speedKPH;
	private float accuracyMeters;
	private int positionSource;
	
	
	/**
	 * Speed and accuracy are set to 0, and the source to UNKNOWN through the five-argument
	 * constructor.
	 */
	public VehicleUpdate(double latitude, double longitude, float heading) {
		this(latitude, longitude, heading, 0, 0);
	}
	public VehicleUpdate(double latitude, double longitude, float heading, float speed, float accuracy) {
		this(latitude, longitude, heading, speed, accuracy, POSITION_SOURCE_UNKNOWN);
	}
	public VehicleUpdate(double latitude, double longitude, float heading, float speed, float accuracy, int positionSource) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.heading = heading;
		this.speedKPH = speed;
		this.accuracyMeters = accuracy;
		this.positionSource = positionSource;
	}
	
	
	/**
	 * Latitude, longitude, heading, speed and accuracy keep Java's default of 0, so the fix stays
	 * at 0,0 until setPosition is called.
	 */
	public VehicleUpdate() {
		this.positionSource = POSITION_SOURCE_UNKNOWN;
	}

	/**
	 * Latitude comes before longitude here, while NavController passes longitude first when it
	 * seeds the launch state.
	 */
	public void setPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public void setHeading(float heading) { 
		this.heading = heading;
	}
	public void setSpeed(float speedKPH) {
		this.speedKPH = speedKPH;
	}
	public void setAccuracy(float accuracyMeters) {
		this.accuracyMeters = accuracyMeters;
	}
	public void setPositionSource(int positionSource) {
		this.positionSource = positionSource;
	}
	
	
	public double getLatitude() { return this.latitude; }
	public double getLongitude() { return this.longitude; }
	public float getHeading() { return this.heading; }
	public float getSpeed() { return speedKPH; }
	public float getAccuracy() { return accuracyMeters; }
	/**
	 * The stored int is widened to float, so EXTRAPOLATED comes back as 1.0f.
	 */
	public float getPositionSource() { return positionSource; }
	
	
	
	
	

}
