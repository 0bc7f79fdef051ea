/*
 * Wraps a native tile cache reached through an integer handle. The constructor creates it, and
 * init ties it to the map view's native bridge handle. The remaining methods clear the cache,
 * store tile bytes under an x, y and level key, or test whether that key is present.
 */
package com.vellavex.maplib;

public final class CacheBridge {

	private int ptr;
	private boolean initialized;

	public CacheBridge() {
		ptr = nativeConstruct();
		initialized = false;
	}

	public final void init(MapViewSurface mapView) {
		nativeCacheInit(ptr, mapView.getMapBridge().getCPtr());
		initialized = true;
	}

	public final void clearCache() {
		nativeCacheClear(ptr);
	}

	public final void insertTile(int x, int y, int level, byte[] bytes, int ofs, int len) {
		nativeTileCacheInsert(ptr, x, y, level, bytes, ofs, len);
	}

	public final boolean keyExists(int x, int y, int level) {
		return nativeTileCacheKeyExists(ptr, x, y, level);
	}

	private static native void nativeCacheClear(int ptr);

	private static native void nativeCacheInit(int ptr, int mapView);

	private static native int nativeConstruct();

	private static native void nativeTileCacheInsert(int ptr, int x, int y, int level, byte[] bytes, int ofs, int len);

	private static native boolean nativeTileCacheKeyExists(int ptr, int x, int y, int level);

}
