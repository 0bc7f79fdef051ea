package com.vellavex.navigation.platform.sensor;

/**
 * Turns a coordinate pair into display text.
 */
public interface CoordinateFormatter {
	
	/**
	 * format a latitude/longitude coordinate to a string
	 */
	public String formatCoordinate(double lat, double lon, int decimalDigits);

}
