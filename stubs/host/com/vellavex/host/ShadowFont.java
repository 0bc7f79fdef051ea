package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind the map Font resource: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.resource.Font.class, isInAndroidSdk = false)
public class ShadowFont {

	@Implementation
	protected int nativeConstruct(int mapBridgePtr, String name, int size, float spaceX, float spaceY, int doubleSampledCount, int transparentBackground, int flags) {
		return EngineHandles.next();
	}
}
