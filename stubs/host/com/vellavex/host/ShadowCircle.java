package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind Circle: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.annotation.Circle.class, isInAndroidSdk = false)
public class ShadowCircle {

	@Implementation
	protected int nativeConstruct(int mapViewId, double lat, double lon, double radius) {
		return EngineHandles.next();
	}
}
