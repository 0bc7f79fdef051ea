/*
 * Holds a partial map view: focus, zoom level, perspective ratio and yaw. A bitmask records which
 * of these fields are set. Each constructor sets the mask to exactly the fields it receives.
 * Setters OR in their bit, clear methods zero the value and remove the bit, and the has* methods
 * test the bits. MapBridge.setMapOrientation passes the object to the native engine, which can use
 * the mask to tell set fields apart from defaulted zeros.
 */
package com.vellavex.maplib;

/**
 * Wrapper for MapEngine view orientation
 * (focus, zoom level, perspective ratio and yaw).
 */
public final class MapOrientation {

	/**
	 * Bit values for defined item numbers (i.e. which members are valid)
	 */
	private static final int MASK_LATLON = 0, 
		                     MASK_ZOOM = 1, 
		                     MASK_PERSPECTIVE = 2,
		                     MASK_YAW = 3;
	
	//only valid data if appropriate bit is set in itemMask
	//if bit is set, value can be fetched with corresponding getter.
	double focusLat = 0., 
		   focusLon = 0.;
	int zoomLevel = 0;
	float perspectiveRatio = 0.f, 
		  yawDegrees = 0.f;
	/**
	 * Bits 0 to 3 follow the MASK_* constants. For example, the (lat, lon, zoom) constructor
	 * yields 1 | 2 = 3.
	 */
	int itemMask = 0;
	
	public MapOrientation() { }
	
	public MapOrientation(double lat, double lon) {
		focusLat = lat; focusLon = lon;
		// A plain assignment rather than OR, which gives the same result because a new object's
		// mask starts at 0.
		itemMask = (1 << MASK_LATLON);
	}
	
	
	public MapOrientation(double lat, double lon, int zoom) {
		focusLat = lat; focusLon = lon;
		zoomLevel = zoom;
		itemMask = (1 << MASK_LATLON) |
                   (1 << MASK_ZOOM);
	}
	
	public MapOrientation(double lat, double lon, int zoom,			   
						  float perspectiveRatio, float yawDegrees) {
		focusLat = lat; focusLon = lon;
		zoomLevel = zoom;
		this.perspectiveRatio = perspectiveRatio;
		this.yawDegrees = yawDegrees;
		// All four bits are set: 1 | 2 | 4 | 8 = 15.
		itemMask = (1 << MASK_LATLON) |
	               (1 << MASK_ZOOM) |
	               (1 << MASK_PERSPECTIVE) | 
	               (1 << MASK_YAW);
	}

	/**
	 * The float arguments are widened to the double fields.
	 */
	final public void setFocusLatLon(float lat, float lon) {
		focusLat = lat; focusLon = lon;
		itemMask |= (1 << MASK_LATLON);
	}

	final public void setPerspectiveRatio(final float pratio) {
		this.perspectiveRatio = pratio;
		itemMask |= (1 << MASK_PERSPECTIVE);
	}
	
	final public void setYawDegrees(final float yawDegs) {
		this.yawDegrees = yawDegs;
		itemMask |= (1 << MASK_YAW);
	}
	
	public final void setZoomLevel(final int zlevel) {
		this.zoomLevel = zlevel;
		itemMask |= (1 << MASK_ZOOM);
	}

	final public double getFocusLongitude() { return focusLon; }
	final public double getFocusLatitude()  { return focusLat; }
	final public float getPerspectiveRatio() { return perspectiveRatio; }
	final public float getYawDegrees() { return yawDegrees; }
	final public int getZoomLevel() { return zoomLevel; }

	/**
	 * The chained assignment zeroes both coordinates. ANDing with ~1 clears only bit 0, so a full
	 * mask of 15 becomes 14 and the other fields stay marked as set.
	 */
	final public void clearLatLon() { focusLat = focusLon = 0.f; itemMask &= ~(1 << MASK_LATLON); }
	final public void clearZoomLevel() { zoomLevel = 0; itemMask &= ~(1 << MASK_ZOOM); }
	
	final public void clearPerspectiveRatio() { 
		perspectiveRatio = 0.f;
		itemMask &= ~(1 << MASK_PERSPECTIVE);
	}
	
	final public void clearYawDegrees() { 
		yawDegrees = 0.f; itemMask &= ~(1 << MASK_YAW);
	}
	
	/**
	 * Tests only bit 0, so this is true even when the stored coordinates happen to be 0.
	 */
	final public boolean hasLatLon() { return (itemMask & (1 << MASK_LATLON))!=0; }
	final public boolean hasZoomLevel() { return (itemMask & (1 << MASK_ZOOM))!=0; }
	final public boolean hasPerspectiveRatio() { return (itemMask & (1 << MASK_PERSPECTIVE))!=0; }
	final public boolean hasYaw() { return (itemMask & (1 << MASK_YAW))!=0; }
}
