/*
 * Serializable snapshot of a position: three speed limits from map, server and user sources, a
 * road name, a country code, segment and cell data, extrapolated coordinates and course, a
 * validity flag, a tunnel flag, and map and patch versions. A constructor fills it once, and the
 * getters only read it afterwards. The no-arg form gives an invalid position with empty strings,
 * zero coordinates and every speed limit at UNKNOWN_SPEED_LIMIT.
 */
package com.fenlerix.carto;

import java.io.Serializable;

public class Localisation implements Serializable {

	private static final long serialVersionUID = 548671285468686279L;

	/**
	 * Each of the three speed-limit fields starts at UNKNOWN_SPEED_LIMIT, which is 1; the full
	 * constructor overwrites all three.
	 */
	private int speed_limit_carto = UNKNOWN_SPEED_LIMIT;

	private int speed_limit_server = UNKNOWN_SPEED_LIMIT;
	
	private int speed_limit_user = UNKNOWN_SPEED_LIMIT;

	/**
	 * Code Pays (code 3166-1 Alpha 3) Ex : "DEU", "FRA", "ITA".
	 */
	private String countryCode;

	/**
	 * SegmentId unique au niveau global.
	 */
	private int segmentId;


	private String road_name;

	/**
	 * Only the full constructor can make this true.
	 */
	private boolean valid;


	/**
	 * Latitude, longitude and course are read through getExtrpolateLat, getExtrapolateLon and
	 * getExtrpolateCourse, and are all 0.0 after the no-arg constructor.
	 */
	private double extrapolateLat;

	private double extrapolateLon;

	private double extrapolateCourse;

	private int offcell;

	// sens de cellule
	private int direction;

	private int addrcell;

	/**
	 * Extrapolation réellement effectuée ou gps brut
	 */
	private boolean isExtrapolated;

	/**
	 * The versions and the patch count stay 0 with the no-arg constructor, as do the segment, cell
	 * and direction fields.
	 */
	private int mapVersion;

	private int speedLimitationVersion;

	private int patchEntriesCount;

	/**
	 * Shared default for the three speed-limit fields, so their getters return 1 when no limit was
	 * given.
	 */
	public static final int UNKNOWN_SPEED_LIMIT = 1;

	private boolean inTunnel;

	/**
	 * Sets the speed limits again after their initializers, and makes the road name and country
	 * code empty strings rather than null.
	 */
	public Localisation() {
		super();
		speed_limit_carto = UNKNOWN_SPEED_LIMIT;
		speed_limit_server = UNKNOWN_SPEED_LIMIT;
		speed_limit_user = UNKNOWN_SPEED_LIMIT;
		road_name = new String();
		valid = false;
		extrapolateLat = 0.0d;
		extrapolateLon = 0.0d;
		extrapolateCourse = 0.0d;
		countryCode = new String();
	}

	/**
	 * Constructeur
	 *
	 * @param valid           Le GPS est valide
	 * @param extrapolate_lat Latitude extrapolée
	 * @param extrapolate_lon Longitude extrapolée
	 */
	public Localisation(int speed_limit_carto,
				int speed_limit_server,
				int speed_limit_user,
				final String road_name,
				final boolean valid,
				double extrapolate_lat,
				double extrapolate_lon,
				double extrapolate_course,
				boolean isExtrapolated,
				String countryCode,
				int segmentId,
				int addrCell,
				int offCell,
				int direction,
				final int mapVersion,
				final int speedLimitationVersion,
				final int patchEntriesCount,
			    final boolean inTunnel) {
		// Copies each argument without checks, so the road name or country code may be null;
		// addrCell and offCell fill addrcell and offcell.
		super();
		this.speed_limit_carto = speed_limit_carto;
		this.speed_limit_server = speed_limit_server;
		this.speed_limit_user = speed_limit_user;
		this.road_name = road_name;
		this.valid = valid;
		this.extrapolateLat = extrapolate_lat;
		this.extrapolateLon = extrapolate_lon;
		this.extrapolateCourse = extrapolate_course;
		this.isExtrapolated = isExtrapolated;
		this.countryCode = countryCode;
		this.segmentId = segmentId;
		this.addrcell = addrCell;
		this.offcell = offCell;
		this.direction = direction;
		this.mapVersion = mapVersion;
		this.speedLimitationVersion = speedLimitationVersion;
		this.patchEntriesCount = patchEntriesCount;
		this.inTunnel = inTunnel;
	}

	public int getMapVersion() {
		return mapVersion;
	}

	public int getSpeedLimitationVersion() {
		return speedLimitationVersion;
	}

	public int getPatchEntriesCount() {
		return patchEntriesCount;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public int getSegmentId() {
		return segmentId;
	}

	public double getExtrpolateCourse() {
		return extrapolateCourse;
	}

	public double getExtrpolateLat() {
		return extrapolateLat;
	}

	public double getExtrapolateLon() {
		return extrapolateLon;
	}

	public int getSpeedLimitCarto() {
		return speed_limit_carto;
	}

	public int getAddrCell() {
		return addrcell;
	}

	public int getOffCell() {
		return offcell;
	}

	public int getDirection() {
		return direction;
	}

	public int getSpeedLimitServer() {
		return this.speed_limit_server;
	}

	public int getSpeedLimitUser() {
		return this.speed_limit_user;
	}

	public String getRoadName() {
		return this.road_name;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isInTunnel() {
		return this.inTunnel;
	}

	public boolean isExtrapolated() {
		return isExtrapolated;
	}

}
