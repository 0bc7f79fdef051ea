package com.rennorex.units.speed;

/**
 * Converts a speed between units: 0 = metres per second, 1 = kilometres per hour.
 */
public final class SpeedConverter {

	/** Metres per second in one of each unit, indexed by unit. */
	private static final float[] METRES_PER_SECOND = { 1f, 1f / 3.6f };

	private SpeedConverter() {
	}

	public static float convert(float value, int fromUnit, int toUnit) {
		// Example: 10 m/s to unit 1 gives 10 * 1 / (1 / 3.6) = 36 km/h. A unit index other than 0
		// or 1 throws.
		return value * METRES_PER_SECOND[fromUnit] / METRES_PER_SECOND[toUnit];
	}
}
