package com.rennorex.util.conversion;

/**
 * Converts speeds between units: 0 = metres per second, 1 = kilometres per hour.
 */
public final class SpeedConverter {

	private static final double[] METERS_PER_SECOND = { 1.0, 1000.0 / 3600.0 };

	private SpeedConverter() {}

	public static double convert(double value, int fromUnit, int toUnit) {
		return value * METERS_PER_SECOND[fromUnit] / METERS_PER_SECOND[toUnit];
	}
}
