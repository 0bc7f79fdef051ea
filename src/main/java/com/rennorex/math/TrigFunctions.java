package com.rennorex.math;

/**
 * Inverse trigonometric functions used by the geo computations.
 */
public interface TrigFunctions {

	/**
	 * In the implementation MathFactory gives, results are in radians, as with Math.
	 */
	double acos(double value);

	double asin(double value);

	double atan2(double y, double x);
}
