package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapViewSurface;

/**
 * A pin overlay which can be added to map surface and directed to specific location.
 * 
 * Pins can have dynamic state and customize their color by setHeadColor(float r, float g, float b).
 */
public class Pin extends Annotation {

	/**
	 * Construct a new pin overlay and add it to the specified map surface, directed to lat/lon.
	 * @param mapView The map surface that this pin will be added to.
	 * @param lat The latitude of this pin.
	 * @param lon The longitude of this pin.
	 */
	public Pin(MapViewSurface mapView, double lat, double lon)
	{
		// The value 2 is the MapItem class code for pins.
		super(mapView, 2,null);
	    this.ptr=nativeConstruct(owningBridge.getCPtr(), lat, lon);
	}
    /**
     * Construct a pin with the given reference name.
	 * @param mapWidget The map surface that this pin will be added to.
     * @param geoName The reference name of the pin.
	 * @param lat The latitude of this pin.
	 * @param lon The longitude of this pin.     
     */
    public Pin(MapViewSurface mapWidget,String geoName, double lat, double lon)
    {
        super(mapWidget, 2,geoName);
        // Same as the unnamed constructor; only geoName differs.
        this.ptr=nativeConstruct(owningBridge.getCPtr(), lat, lon);
    }
	private native int nativeConstruct(int mapId, double lat, double lon);

	/**
	 * Show the pin if visible is true, hide the pin if visible is false. 
	 * @param highlight Whether to highlight the pin.
	 * @param visible Whether the pin should be visible.
	 * 
	 * @see Pin#setVisible(boolean,boolean, int)
	 */
	public void setVisible(boolean visible,boolean highlight)
	{
		// Uses priority 0 when no priority is given.
		setVisible(visible,highlight,0);
	}
	/**
	 * Show the pin if visible is true, hide the pin if visible is false. 
	 * @param highlight Whether to highlight the pin.
	 * @param visible Whether the pin should be visible.
	 * @param priority The priority of the pin.
	 */
	public void setVisible(boolean visible,boolean highlight,int priority)
	{
		nativeSetVisible(ptr,visible,highlight,priority);
	}
	private static native void nativeSetVisible(int ptr, boolean visible,boolean highlight,int priority);

	/**
	 * Sets the head color of the pin.
	 * @param r The red component.
	 * @param g The green component.
	 * @param b The blue component.
	 */
	public void setHeadColor(float r, float g, float b)
	{
		nativeSetHeadColor(ptr,r,g,b);
	}
	private static native void nativeSetHeadColor(int ptr,float r, float g, float b);
	/**
	 * Permanently dispose the pin. All future function calls will be ignored.
	 */
	public void kill(boolean remove)
	{
		nativeKill(ptr,remove);
		// The native object is killed first, then the Java-side MapItem is disposed.
		dispose();
	}
	@Override
	public void kill()
	{
		// A plain kill() passes remove=false.
		kill(false);
	}
	private static native void nativeKill(int ptr,boolean remove);
}
