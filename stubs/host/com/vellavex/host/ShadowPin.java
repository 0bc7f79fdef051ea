package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind Pin: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.annotation.Pin.class, isInAndroidSdk = false)
public class ShadowPin {

	@Implementation
	protected int nativeConstruct(int mapId, double lat, double lon) {
		return EngineHandles.next();
	}
}
