package com.rennorex.factory;

import com.rennorex.math.TrigFunctions;

/**
 * Hands out the trigonometric functions; on this platform they are java.lang.Math's.
 */
public final class MathFactory {

	private static final TrigFunctions TRIG_FUNCTIONS = new TrigFunctions() {
		public double acos(double value) {
			return Math.acos(value);
		}

		public double asin(double value) {
			return Math.asin(value);
		}

		public double atan2(double y, double x) {
			return Math.atan2(y, x);
		}
	};

	private MathFactory() {}

	public static TrigFunctions getTrigFunctions() {
		return TRIG_FUNCTIONS;
	}
}
