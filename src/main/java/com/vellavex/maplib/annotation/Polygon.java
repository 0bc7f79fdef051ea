package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapViewSurface;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * A polygon which can be placed anywhere in the scene.
 * <p>
 * A single Polygon may have visible state and customize its color by setting each color component.
 */
public class Polygon extends Annotation {

	/**
	 * Construct a new polygon with lat/lon coordinates buffer of the polygon shape.
	 * @param mapWidget The map surface to place the polygon
	 * @param coords The coordinate buffer including lat/lon coordinates of the polygon shape.
	 * @param glName The reference name of the polygon.
	 */
	public Polygon(MapViewSurface mapWidget,String glName, DoubleBuffer coords)
	{
        super(mapWidget, 6,glName);
		// Native code reads the buffer memory directly, so it must be a direct little-endian
		// buffer. The check is an assert and only runs when assertions are enabled.
		assert(coords.isDirect() && coords.order()==ByteOrder.LITTLE_ENDIAN);
		// Exactly one of the buffer, float[] or double[] arguments is non-null, and isDouble says
		// whether the data are doubles.
		ptr=nativeConstruct(owningBridge.getCPtr(),coords,null,null,true);
	}
	private native int nativeConstruct(int mapWidgetId, Buffer coords, float coordinates[],double doubleCoord[],boolean isDouble);

	/**
	 * Float variant: the same direct, little-endian rule applies, with isDouble=false.
	 */
	public Polygon(MapViewSurface mapWidget,String glName, FloatBuffer coords)
	{
        super(mapWidget, 6,glName);
		assert(coords.isDirect() && coords.order()==ByteOrder.LITTLE_ENDIAN);
		ptr=nativeConstruct(owningBridge.getCPtr(),coords,null,null, false);
	}
	
	public Polygon(MapViewSurface mapWidget,String glName, double vertices[])
	{
        super(mapWidget, 6,glName);
		// Array variants skip the buffer check and pass the array in the slot that matches its
		// element type.
		ptr=nativeConstruct(owningBridge.getCPtr(),null,null,vertices,true);
	}
	public Polygon(MapViewSurface mapWidget,String glName, float vertices[])
	{
        super(mapWidget, 6,glName);
		ptr=nativeConstruct(owningBridge.getCPtr(),null,vertices,null,false);
	}

	/**
	 * Show the polygon on map if visible is true, hide the polygon if visible is false.
	 * @param visible Whether the polygon should be visible.
	 */
	public void setVisible(boolean visible)
	{
		nativeSetVisible(ptr,visible);
	}
	private static native void nativeSetVisible(int ptr,boolean visible);

	/**
	 * Sets the color of the polygon.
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
	 * Permanently dispose the polygon. All future calls with this Polygon object will be ignored.
	 */
	@Override
	public void kill()
	{
		nativeKill(ptr);
		// The native object is killed before the Java side is disposed.
		dispose();
	}
	private static native void nativeKill(int ptr);
}
