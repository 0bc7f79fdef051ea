package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind Icon: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.annotation.Icon.class, isInAndroidSdk = false)
public class ShadowIcon {

	@Implementation
	protected int nativeConstruct(int mapId, int bitmapId, int type, double lat, double lon) {
		return EngineHandles.next();
	}
}
