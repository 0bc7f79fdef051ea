package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind MapBridge: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.MapBridge.class, isInAndroidSdk = false)
public class ShadowMapBridge {

	@Implementation
	protected static int nativeConstruct() {
		return EngineHandles.next();
	}
}
