package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapViewSurface;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * A polyline overlay which can displayed on the map.
 * 
 * A polyline is described by coordinates holding the lat/lon points of the polyline.
 */
public class Polyline extends Annotation {

	/**
	 * Construct a new polyline overlay and add it to the specified map surface, configured with the given parameters.
	 * @param mapWidget The map surface that the polyline will be added to.
	 * @param geoName The reference name of the polyline.
	 * @param coords A buffer of coordinates for the polyline.
	 * @param be A flag passed to the native polyline.
	 * @param dashLength The length of dashes on the polyline.
	 * @param dashGap The gap length between dashes on the polyline.
	 */
	public Polyline(MapViewSurface mapWidget, String geoName, DoubleBuffer coords, boolean be, float dashLength, float dashGap)
	{
        super(mapWidget, 7,geoName);
		// The buffer must be direct and little-endian for native access. This is only checked when
		// assertions are enabled.
		assert(coords.isDirect() && coords.order()==ByteOrder.LITTLE_ENDIAN);
		// Uses getOwningBridge() where the other annotations read owningBridge directly.
		ptr=nativeConstruct(getOwningBridge().getCPtr(),coords,null,null,true,be,dashLength,dashGap);
	}
	private native int nativeConstruct(int mapWidgetId,Buffer coords,float coordinates[],double doubleCoord[],boolean isDouble,boolean be,float dashLength,float dashGap);

	/**
	 * Float buffer variant: isDouble is false, and the same buffer rules apply.
	 */
	public Polyline(MapViewSurface mapWidget, String geoName, FloatBuffer coords, boolean be, float dashLength, float dashGap)
	{
        super(mapWidget, 7,geoName);
		assert(coords.isDirect() && coords.order()==ByteOrder.LITTLE_ENDIAN);
		ptr=nativeConstruct(getOwningBridge().getCPtr(),coords,null,null, false,be,dashLength,dashGap);
	}
	
	/**
	 * Array variants pass their data in the slot for their element type; the other two data slots
	 * are null.
	 */
	public Polyline(MapViewSurface mapWidget,String geoName, double vertices[], boolean be, float dashLength, float dashGap)
	{
        super(mapWidget, 7,geoName);
		ptr=nativeConstruct(getOwningBridge().getCPtr(),null,null,vertices,true,be,dashLength,dashGap);
	}
	public Polyline(MapViewSurface mapWidget,String geoName, float vertices[], boolean be, float dashLength, float dashGap)
	{
        super(mapWidget, 7,geoName);
		ptr=nativeConstruct(getOwningBridge().getCPtr(),null,vertices,null,false,be,dashLength,dashGap);
	}

	/**
	 * Show the polyline on map if visible is true, hide the polyline if visible is false. 
	 * @param visible Whether the polyline should be visible.
	 */
	public void setVisible(boolean visible)
	{
		nativeSetVisible(ptr,visible);
	}
	private static native void nativeSetVisible(int ptr, boolean visible);

	/**
	 * Sets the color of the polyline.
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
	/**
	 * Permanently dispose the polyline. All future calls with this Polyline object will be ignored.
	 */
	@Override
	public void kill()
	{
		// Native kill first, while ptr still refers to the object.
		nativeKill(ptr);
		dispose();
	}
	private static native void nativeKill(int ptr);
}
