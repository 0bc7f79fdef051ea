package com.rennorex.units.conversion;

/**
 * Converts a distance in metres to yards, the unit read out in GB and the US.
 */
public final class DistanceUnits {

	private static final float METRES_PER_YARD = 0.9144f;

	private DistanceUnits() {
	}

	public static float convert(float metres) {
		// Example: 100 metres gives about 109.36 yards.
		return metres / METRES_PER_YARD;
	}
}
