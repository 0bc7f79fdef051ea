package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapViewSurface;

/**
 * A circle overlay which can be placed onto the map surface in specified coordinate,
 * with specified color or transparency.
 * 
 * A single circle may be set to have visible state and customize the circle's color by setColor(float r, float g, float b, float a).
 */
public class Circle extends Annotation {

	/**
	 * Construct a new circle and place it in the specified coordinate with specified radius.
	 * @param mapView the map surface to place the circle
	 * @param lat The latitude of the circle.
	 * @param lon The longitude of the circle.
	 * @param radius The radius of the circle
	 */
	public Circle(MapViewSurface mapView, double lat, double lon, double radius)
	{
		// The value 5 is the class code passed to MapItem for circles; each annotation subclass
		// passes its own fixed code.
		super(mapView,5,null);
		// The native handle is stored in ptr. Every later native call on this circle passes it
		// back.
		ptr=nativeConstruct(owningBridge.getCPtr(),lat, lon, radius);
	}
    /**
     * Construct a circle with the given reference name.
	 * 
	 * @param mapView the map surface to place the circle
     * @param geoName The reference name of the circle.
	 * @param lat The latitude of the circle.
	 * @param lon The longitude of the circle.
	 * @param radius The radius of the circle
     */
    public Circle(MapViewSurface mapView, String geoName, double lat, double lon, double radius)
    {
        super(mapView,5,geoName);
        // Same construction as the unnamed constructor, with geoName forwarded to MapItem.
        ptr=nativeConstruct(owningBridge.getCPtr(),lat,lon,radius);
    }
	private native int nativeConstruct(int mapViewId, double lat, double lon, double radius);
	
	/**
	 * Show the circle on map if visible is true, hide the circle if visible is false.
	 * @param visible Whether the circle should be visible.
	 */
	public void setVisible(boolean visible)
	{
		nativeSetVisible(ptr,visible);
	}
	private static native void nativeSetVisible(int ptr,boolean visible);

	/**
	 * Sets the color of the circle.
	 * @param r The red component.
	 * @param g The green component.
	 * @param b The blue component.
	 * @param a The alpha component.
	 */
	public void setColor(float r, float g, float b, float a)
	{
		nativeSetColor(ptr,r,g,b,a);
	}
	private static native void nativeSetColor(int ptr,float r, float g, float b, float a);
	
	@Override
	public void kill()
	{
		// The native object is released before dispose(), while ptr still holds the handle.
		nativeKill(ptr);
		dispose();
	}
	private static native void nativeKill(int ptr);
}
