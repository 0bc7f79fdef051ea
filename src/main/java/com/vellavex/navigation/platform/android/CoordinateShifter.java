/*
 * Formats a coordinate by delegating to ShiftTool.shift, passing 0 as the first argument until
 * ShiftTool reports initialized and 1 afterwards.
 */
package com.vellavex.navigation.platform.android;

import com.vellavex.shifting.ShiftTool;
import com.vellavex.navigation.platform.sensor.CoordinateFormatter;

public final class CoordinateShifter implements CoordinateFormatter {
	@Override 
	public final String formatCoordinate(double longitude, double latitude, int format) {
		return !ShiftTool.initialized ? ShiftTool.shift(0, longitude, latitude, format) : ShiftTool.shift(1, longitude, latitude, format);
	}
}
