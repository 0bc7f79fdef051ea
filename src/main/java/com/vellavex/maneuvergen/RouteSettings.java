/*
 * Collects the inputs to route generation: vehicle profile, driver info, location, default speed,
 * flags, language, device model, units, voice, audio format, route mode and options. equals and
 * hashCode both compare the dot-joined text built by toString, so a field left out of that text
 * never affects equality.
 */
package com.vellavex.maneuvergen;

import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;

import java.util.Set;

/**
 * A general-purpose structure that contains various settings for the Route generation process.
 */
public final class RouteSettings {

	private VehicleProfile vehicle = null;

	private int defaultSpeed = 45;

	private GuidanceApi driverInfo = null;

	private PositionState location = null;

	@SuppressWarnings("unused") private int revision = 0;

	private boolean verbose = false;
	private boolean compressed = false;

	private String language = "de";
	private String deviceModel = "blackberry_9700";

	private Units units = Units.IMPERIAL;

	private String voiceName = "Allison";

	private String audioFormat = "mp3";

	private RouteMode routeMode;
	private Set<RouteOption> routeOptions;

	private int sampleRate;
	private int bitDepth;
	private String variant;

	/**
	 * Takes no argument and always stores 44100; setBitDepth likewise always stores 16.
	 */
	public void setSampleRate() {
		this.sampleRate = 44100;
	}

	public void setBitDepth() {
		this.bitDepth = 16;
	}

	private String cachedDirections;

	/**
	 * Appends each value followed by a dot, skipping the vehicle, driver and location groups when
	 * they are null. Units, voice, audio format, device model, route mode, options, sample rate
	 * and bit depth are not included, so settings that differ only in those count as equal. A null
	 * variant prints as "null", and the vehicle's car type and optimization must be non-null.
	 */
	public String toString() {

		StringBuffer buff = new StringBuffer();

		if (this.vehicle != null) {
			buff.append(vehicle.isAvoidFerries()).append(".");
			buff.append(vehicle.isUseTraffic()).append(".");
			buff.append(vehicle.isAvoidTolls()).append(".");
			buff.append(vehicle.isAllowUturns()).append(".");
			buff.append(vehicle.getCarType().name()).append(".");
			buff.append(vehicle.getOptimization().name()).append(".");
		}
		if (driverInfo != null) {
			buff.append(driverInfo.getDriverId()).append(".");
			buff.append(driverInfo.getDriverName()).append(".");
		}
		if (location != null) {
			buff.append(location.getXCoordinate()).append(".");
			buff.append(location.getYCoordinate()).append(".");
		}
		buff.append(defaultSpeed).append(".");
		buff.append(this.verbose).append(".");
		buff.append(this.compressed).append(".");
		buff.append(this.language).append(".");
		buff.append(this.variant).append(".");

		return buff.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RouteSettings))
			return false;

		if (o == null) {
			return false;
		}

		// Both strings are rebuilt on each call, so equality follows current field values. A
		// settings object used as a hash key changes its hash if mutated afterwards.
		String value = (this).toString();
		String anotherValue = ((RouteSettings) o).toString();
		return value.equals(anotherValue);
	}

	public int hashCode() {
		return this.toString().hashCode();
	}

	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}

	public String getAudioFormat() {
		return this.audioFormat;
	}

	public GuidanceApi getDriverInfo() {
		return this.driverInfo;
	}

	public void setDriverInfo(GuidanceApi instance) {
		this.driverInfo = instance;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String model) {
		this.deviceModel = model;
	}

	public Units getUnits() {
		return units;
	}

	public void setUnits(Units units) {
		this.units = units;
	}

	public PositionState getLocation() {
		return this.location;
	}

	public void setLocation(PositionState state) {
		this.location = state;
	}

	public VehicleProfile getVehicle() {
		return this.vehicle;
	}

	public void setVehicle(VehicleProfile vehicle) {
		this.vehicle = vehicle;
	}

	public String getCachedDirections() {
		return cachedDirections;
	}

	/**
	 * After this call getCachedDirections returns null.
	 */
	public void clearCachedDirections() {
		this.cachedDirections = null;
	}

	public void setRouteMode(RouteMode routeMode) {
		this.routeMode = routeMode;
	}

	public RouteMode getRouteMode() {
		return routeMode;
	}

	public void setRouteOptions(Set<RouteOption> routeOptions) {
		this.routeOptions = routeOptions;
	}

	public Set<RouteOption> getRouteOptions() {
		return routeOptions;
	}

}
