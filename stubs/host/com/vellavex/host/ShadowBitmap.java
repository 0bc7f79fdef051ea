package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind the map Bitmap resource: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.resource.Bitmap.class, isInAndroidSdk = false)
public class ShadowBitmap {

	@Implementation
	protected int nativeConstruct(int mapBridgePtr, String url, int ms) {
		return EngineHandles.next();
	}

	@Implementation
	protected int nativeConstructByte(int mapBridgePtr, byte[] buffer, int ms) {
		return EngineHandles.next();
	}
}
