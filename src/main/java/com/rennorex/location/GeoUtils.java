/*
 * Spherical-earth geometry on degree coordinates: distance, destination point, and start and end
 * bearings, on a sphere of radius 6371009 m. Sine and cosine come from Math, while acos, asin and
 * atan2 go through the TrigFunctions instance from MathFactory, so results depend on that
 * implementation. finalBearing reuses the destination formula and then runs initialBearing in
 * reverse.
 */
package com.rennorex.location;

import com.rennorex.factory.MathFactory;

public final class GeoUtils {
	
	/**
	 * Shared by every method here for inverse trigonometry and fixed when the class loads.
	 */
	private static com.rennorex.math.TrigFunctions decoder = MathFactory.getTrigFunctions();
	
	/**
	 * scaledToDegrees divides by this, e.g. 4512345 becomes 45.12345 degrees.
	 */
	private static double coordinateScale = 100000;
	
	private static double earthRadius = 6371009;

	/**
	 * About earthRadius times π/180, the meters of arc in one degree at that radius.
	 */
	private static final double metersPerDegree = 111195.083724191410;
	
	private static final double degreesPerMeter = 1 / metersPerDegree;
	
	public static double distanceBetween(Location location1, Location location2) {
		return haversineDistance(location1.getLatitude(),location1.getLongitude(),location2.getLatitude(),location2.getLongitude());
	}

	public static double scaledToDegrees(int integeredCoordinate) {
		return (integeredCoordinate/coordinateScale);
	}
	
	// Great-circle distance by the spherical law of cosines.
	public static double haversineDistance(double lat, double lng, double destLat, double destLng)
	{
		// Inputs are in degrees and the result is in meters. E.g. two equator points 1° apart give
		// acos(cos 1°), about 0.01745 rad, which is about 111195 m.
		double dEarthRadius = earthRadius;
		double rad_lat = Math.toRadians(lat);
		double rad_destLat = Math.toRadians(destLat);
		double rad_dLng = Math.toRadians(destLng - lng);

		double m_sinProduct = Math.sin(rad_lat) * Math.sin(rad_destLat);

		return dEarthRadius * decoder.acos(Math.cos(rad_lat) * Math.cos(rad_destLat) * Math.cos(rad_dLng) + m_sinProduct);
	}
	
	// Bearing on arrival: the reversed bearing from the destination back to the start.
	public static double finalBearing(double lat, double lng, double bearing, double distanceMeters)
	{
		double dEarthRadius = earthRadius;
		double rad_lat = Math.toRadians(lat);
		double rad_lng = Math.toRadians(lng);
		double rad_bearing = Math.toRadians(bearing);

		double endCoords_lat = decoder.asin(Math.sin(rad_lat) * Math.cos(distanceMeters / dEarthRadius) + Math.cos(rad_lat) * Math.sin(distanceMeters / dEarthRadius) * Math.cos(rad_bearing));
		// Same destination formula as computeDestination, but without its NaN checks.
		double endCoords_lng = (decoder.atan2(Math.sin(rad_bearing) * Math.sin(distanceMeters / dEarthRadius) * Math.cos(rad_lat), Math.cos(distanceMeters / dEarthRadius) - Math.sin(rad_lat) * Math.sin(endCoords_lat)) + rad_lng + Math.PI) % (2 * Math.PI) - Math.PI;

		// The bearing from the end point back to the start is turned around by 180°, e.g. 270
		// becomes 90.
		return (GeoUtils.initialBearing(Math.toDegrees(endCoords_lat), Math.toDegrees(endCoords_lng), lat, lng) + 180) % 360;
	}
	
	/**
	 * Writes the point reached by travelling distanceMeters from lat and lng on the given bearing
	 * into returnPoint, in degrees. If any step yields NaN, returnPoint is left unchanged. E.g.
	 * from 0,0 with bearing 90 and 111195 m, the end latitude is 0 and the longitude is about 1.
	 */
	public static void computeDestination(double lat, double lng, double bearing, double distanceMeters, LatLon returnPoint) {
 
		double dEarthRadius = earthRadius;
		double rad_lat = Math.toRadians(lat);
		lng = Math.toRadians(lng);
		bearing = Math.toRadians(bearing);

		double m_c = decoder.asin(Math.sin(rad_lat) * Math.cos(distanceMeters / dEarthRadius) + Math.cos(rad_lat) * Math.sin(distanceMeters / dEarthRadius) * Math.cos(bearing));

		if (!Double.isNaN(m_c)) {
			double endCoords_lat = m_c;	
			double lng_endCoords = decoder.atan2(Math.sin(bearing) * Math.sin(distanceMeters / dEarthRadius) * Math.cos(rad_lat), Math.cos(distanceMeters	/ dEarthRadius) - Math.sin(rad_lat) * Math.sin(endCoords_lat)) + lng;
		
			if (!Double.isNaN(lng_endCoords)) {
				// Adding π, taking the remainder by 2π and subtracting π shifts a longitude past π
				// back around, e.g. 3.2 rad becomes about -3.083.
				double endCoords_lng = (lng_endCoords + Math.PI) % (2 * Math.PI) - Math.PI;
				if (!Double.isNaN(endCoords_lng)) {
					returnPoint.latitude=Math.toDegrees(endCoords_lat);
					returnPoint.longitude=Math.toDegrees(endCoords_lng);
				}
			}
		}
    }
 
	public static double initialBearing(double lat, double lng, double destLat, double destLng)
	{
		lat = Math.toRadians(lat); 
		lng = Math.toRadians(lng);
		destLat = Math.toRadians(destLat); 
		destLng = Math.toRadians(destLng);
 
		double y = Math.sin(destLng-lng) * Math.cos(destLat);
		double x = Math.cos(lat)*Math.sin(destLat) - Math.sin(lat)*Math.cos(destLat)*Math.cos(destLng-lng);
		double bearing = decoder.atan2(y,x);
 
		bearing = Math.toDegrees(bearing);
		// After conversion atan2 gives -180..180 degrees. Adding 360 and taking % 360 maps that
		// into [0, 360), e.g. -90 becomes 270.
		bearing = (bearing + 360) % 360;
 
		return bearing;
	}
	
}
