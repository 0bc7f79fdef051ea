package com.rennorex.math;

/**
 * Inverse trigonometric functions in radians, as GeoUtils uses them.
 */
public interface TrigFunctions {
	double acos(double value);

	double asin(double value);

	double atan2(double y, double x);
}
