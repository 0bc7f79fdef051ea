package com.vellavex.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind NavBridge (the navigation layer): the bridge gets a handle
 * and keeps the zoom level set; it draws nothing.
 */
@Implements(value = com.vellavex.navlib.NavBridge.class, isInAndroidSdk = false)
public class ShadowNavBridge {

	private static final Map<Integer, Integer> ZOOM = new ConcurrentHashMap<>();

	@Implementation
	protected static int nativeConstruct() {
		return EngineHandles.next();
	}

	@Implementation
	protected static void nativeSetZoomLevel(int ptr, int zoomLevel) {
		ZOOM.put(ptr, zoomLevel);
	}

	@Implementation
	protected static int nativeGetZoomLevel(int ptr) {
		return ZOOM.getOrDefault(ptr, 0);
	}
}
