package com.vellavex.host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind CacheBridge: the cache gets a handle and keeps the keys
 * of the tiles inserted into it.
 */
@Implements(value = com.vellavex.maplib.CacheBridge.class, isInAndroidSdk = false)
public class ShadowCacheBridge {

	private static final Map<Integer, Set<String>> TILES = new ConcurrentHashMap<>();

	@Implementation
	protected static int nativeConstruct() {
		int ptr = EngineHandles.next();
		TILES.put(ptr, ConcurrentHashMap.newKeySet());
		return ptr;
	}

	@Implementation
	protected static void nativeTileCacheInsert(int ptr, int x, int y, int level, byte[] bytes, int ofs, int len) {
		TILES.get(ptr).add(x + "/" + y + "/" + level);
	}

	@Implementation
	protected static boolean nativeTileCacheKeyExists(int ptr, int x, int y, int level) {
		return TILES.get(ptr).contains(x + "/" + y + "/" + level);
	}

	@Implementation
	protected static void nativeCacheClear(int ptr) {
		TILES.get(ptr).clear();
	}
}
