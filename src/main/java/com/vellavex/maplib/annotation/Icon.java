package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapViewSurface;
import com.vellavex.maplib.resource.Bitmap;

/**
 * An image which can be placed anywhere in the scene.
 * 
 * @see Pin
 * @see Annotation
 */
public class Icon extends Annotation {

	/** Billboard type. */
	public static final int TYPE_BILLBOARD=1;		
	/** Decal type. */
	public static final int TYPE_DECAL=3;			
	/** Standing type. */
	public static final int TYPE_STANDING=2;		
	/** Decal billboard type. */
	public static final int TYPE_DECAL_BILLBOARD=4;
	/**
	 * Type codes run from 0 to TYPE_COUNT - 1 and are not declared in numeric order; the
	 * constructor passes them to native code unchecked.
	 */
	public static final int TYPE_ICON=0;			
	/** Number of icon types. */
	public static final int TYPE_COUNT=5;

    /**
     * Construct a new icon overlay with specified icon type and location.
     * @param mapView The map surface to place the icon
     * @param bitmap The bitmap resource of the icon
     * @param type Icon type, one of the TYPE_ constants.
     * @param lat The lat of the icon
     * @param lon The lon of the icon
     */
	public Icon(MapViewSurface mapView, Bitmap bitmap, int type, double lat, double lon)
	{
		super(mapView,3,null);
		// Requires a non-null bitmap, since its native handle is read here.
		ptr=nativeConstruct(owningBridge.getCPtr(), bitmap.getCPtr(), type, lat, lon);
	}
	private native int nativeConstruct(int mapId,int bitmapId,int type,double lat,double lon);

	/**
	 * Show the icon on map if visible is true, hide the icon if visible is false.
	 * @param visible Whether the icon should be visible.
	 * @param highlight Whether to highlight the icon.
	 */
	public void setVisible(boolean visible,boolean highlight)
	{
		// Uses priority 0 when no priority is given.
		setVisible(visible,highlight,0);
	}
	/**
	 * Show the icon on map if visible is true, hide the icon if visible is false.
	 * @param visible Whether the icon should be visible.
	 * @param highlight Whether to highlight the icon.
	 * @param priority The priority of the icon.
	 */
	public void setVisible(boolean visible,boolean highlight,int priority)
	{
		nativeSetVisible(ptr,visible,highlight,priority);
	}
	private static native void nativeSetVisible(int ptr,boolean visible,boolean highlight, int priority);

	/**
	 * Sets the orientation of the icon.
	 * @param degree The orientation of the icon.
	 */
	public void setOrientation(short degree)
	{
		// The angle is a short, so it must fit in -32768..32767.
		nativeSetOrientation(ptr,degree);
	}
	private static native void nativeSetOrientation(int ptr,short orientation);

	/**
	 * Set bounds of the icon.
	 * @param x The x coordinate of the point to place the icon.
	 * @param y The y coordinate of the point to place the icon.
	 * @param width The width of the icon in pixel.
	 * @param height The height of the icon in pixel.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		nativeSetBounds(ptr,x,y,width,height);
	}
	private static native void nativeSetBounds(int ptr,int x, int y, int width, int height);

	/**
	 * Set the coordinate to place the anchor of the icon.
	 * @param x The x coordinate of the anchor.
	 * @param y The y coordinate of the anchor.
	 */
	public void setAnchorCoordinate(int x,int y)
	{
		nativeSetAnchorCoordinate(ptr,x,y);
	}
	private static native void nativeSetAnchorCoordinate(int ptr,int x,int y);

	/**
	 * Scales the icon by the factor.
	 * @param scale The scale factor to scale the icon image.
	 */
	public void setScale(float scale)
	{
		nativeSetScale(ptr,scale);
	}
	private static native void nativeSetScale(int ptr,float s);

	/**
	 * Sets the color of the icon.
	 * @param color The color sets to the icon, in ARGB format.
	 */
	public void setColor(int color)
	{
		// Packed as a single ARGB int, unlike the float r, g, b, a used by Circle, Polygon and
		// Polyline.
		nativeSetColor(ptr,color);
	}
	private static native void nativeSetColor(int ptr,int color);

	/**
	 * @param visible Whether to show the shadow of the icon.
	 */
	public void setShadowVisible(boolean visible)
	{
		nativeSetShadowVisible(ptr,visible);
	}
	private static native void nativeSetShadowVisible(int ptr,boolean visible);

	/**
	 * Set the color of the shadow for the icon.
	 * @param color The color to set to the shadow, in ARGB format.
	 */
	public void setShadowColor(int color)
	{
		nativeSetShadowColor(ptr,color);
	}
	private static native void nativeSetShadowColor(int ptr,int color);

	/**
	 * Places the location of the icon in this lat/lon.
	 * @param lat The lat of the icon
     * @param lon The lon of the icon
     */
	public void setLocation(double lat,double lon)
	{
		nativeSetLocation(ptr,lat,lon);
	}
	private static native void nativeSetLocation(int ptr,double lat,double lon);

	/**
	 * Permanently dispose this icon. All future function calls will be ignored.
	 * @param immediate Whether to kill this icon immediately.
	 */
	public void kill(boolean immediate)
	{
		nativeKill(ptr,immediate);
		// dispose() runs after the native kill so ptr is still valid for nativeKill.
		dispose();
	}
	private static native void nativeKill(int ptr,boolean immediate);
	/**
	 * Permanently dispose the annotation. All future function calls with this map item will be ignored.
	 */
	@Override
	public void kill()
	{
		// A plain kill() is a non-immediate kill.
		kill(false);
	}
}
