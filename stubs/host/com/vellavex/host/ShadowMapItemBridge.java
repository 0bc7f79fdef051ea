package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind MapItemBridge: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.util.MapItemBridge.class, isInAndroidSdk = false)
public class ShadowMapItemBridge {

	@Implementation
	protected static int nativeConstruct(int mapViewPtr) {
		return EngineHandles.next();
	}
}
