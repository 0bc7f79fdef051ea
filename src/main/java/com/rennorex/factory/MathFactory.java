package com.rennorex.factory;

import com.rennorex.math.TrigFunctions;

/**
 * Gives the trigonometric functions the geo computations use.
 */
public final class MathFactory {

	/**
	 * Inputs of acos and asin are clamped to [-1, 1], so a rounding error just outside that range
	 * gives the limit value instead of NaN.
	 */
	private static final TrigFunctions TRIG_FUNCTIONS = new TrigFunctions() {

		public double acos(double value) {
			// Example: an input of 1.0000000002 from rounding gives 0 instead of NaN.
			return Math.acos(Math.max(-1d, Math.min(1d, value)));
		}

		public double asin(double value) {
			return Math.asin(Math.max(-1d, Math.min(1d, value)));
		}

		public double atan2(double y, double x) {
			return Math.atan2(y, x);
		}
	};

	private MathFactory() {
	}

	/**
	 * Always the same shared instance, which holds no state.
	 */
	public static TrigFunctions getTrigFunctions() {
		return TRIG_FUNCTIONS;
	}
}
