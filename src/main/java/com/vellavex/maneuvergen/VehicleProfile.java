/*
 * Holds a vehicle type, an optimization goal and routing flags, with defaults: normal car, time
 * optimization, U-turns allowed, unpaved roads avoided. The mutator methods are enableAvoidTolls,
 * which can only switch toll avoidance on, and resetVersion. The protected fields can also be
 * written directly from the same package. RouteSettings.toString reads these values.
 */
package com.vellavex.maneuvergen;

/**
 * Vehicle type and routing preferences.
 */
public final class VehicleProfile {

	@SuppressWarnings("unused")
	protected int version;
	private int id;

	protected CarTypeEnum carType = CarTypeEnum.CAR_NORMAL;
	protected OptimizationEnum optimization = OptimizationEnum.OPTIMIZATION_TIME;
	protected boolean avoidTolls = false;
	protected boolean avoidFerries = false;
	protected boolean useTraffic = false;
	@SuppressWarnings("unused")
	protected int speedFactor = 10;
	protected boolean allowUturns = true;
	protected boolean avoidUnpaved = true;
	protected boolean useHistory = false;

	public int getVersion() {
		return version;
	}

	public void resetVersion() {
		this.version = 13;
	}

	/**
	 * Hash and equals use only the id.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or another type gives false.
		return o instanceof VehicleProfile && ((VehicleProfile) o).id == id;
	}

	@Override
	public String toString() {
		// Shows only the id, e.g. "[  id = 7 ]" with two spaces after the opening bracket.
		String key = " id = " + id;
		return "[ " + key + " ]";
	}

	public CarTypeEnum getCarType() {
		return this.carType;
	}

	public OptimizationEnum getOptimization() {
		return this.optimization;
	}

	public boolean isAvoidTolls() {
		return avoidTolls;
	}
	
	public void enableAvoidTolls() {
		avoidTolls = true;
	}

	public boolean isAvoidFerries() {
		return this.avoidFerries;
	}

	public boolean isUseTraffic() {
		return this.useTraffic;
	}

	public boolean isAllowUturns() {
		return allowUturns;
	}

}
