package com.vellavex.host;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind Polygon: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.annotation.Polygon.class, isInAndroidSdk = false)
public class ShadowPolygon {

	@Implementation
	protected int nativeConstruct(int mapWidgetId, Buffer coords, float[] coordinates, double[] doubleCoord, boolean isDouble) {
		return EngineHandles.next();
	}
}
