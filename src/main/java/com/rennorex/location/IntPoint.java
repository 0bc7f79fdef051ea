/*
 * Mutable integer grid pair; LatLon(IntPoint) divides each by 100000 to get degrees.
 */
package com.rennorex.location;

public final class IntPoint {

	public int gridX;
	
	public int gridY;
}
