/*
 * Mutable holder for one route overlay drawn by setRouteOverlay; it does no validation of its
 * fields.
 */
package com.vellavex.navlib;

import java.nio.ByteBuffer;

public final class RouteDisplay {
	
	public int 			priority; 
	public int		   	color;
	public int		   	borderColor;
	public ByteBuffer 	latLons;
	public int			size;
	public int			zoomMin;
	public float		widthRatio;
	public String		id;

}
