package com.vellavex.host;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind GEBridge, the engine of a map view: it gets a handle and draws nothing.
 */
@Implements(className = "com.vellavex.maplib.GEBridge", isInAndroidSdk = false)
public class ShadowGEBridge {

	@Implementation
	protected static int nativeConstruct() {
		return EngineHandles.next();
	}

	@Implementation
	protected boolean nativeInit(int ptr, String apkPath, String assetPrefix, String filesDir, String cacheDir, String tempDir, int width, int height) {
		return true;
	}
}
