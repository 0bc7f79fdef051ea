/*
 * Resolves theme colors by key through the native reader, keeping up to 100 recent results in an
 * LruCache so repeated lookups skip the native call.
 */
package com.fenlerix.theme;

import android.util.LruCache;

public final class ColorResourceDecoder extends AResourceDecoder {
	final String directory;
	private final LruCache<String, Integer> colorCache;
	
	public ColorResourceDecoder(String directory, String propertiesName) {
		super(propertiesName);
		this.directory = directory;
		colorCache = new LruCache<String, Integer>(100) {
			@Override
			protected Integer create(String dir) {
				return readColor(ColorResourceDecoder.this.directory, dir);
			}
		};
	}

	public synchronized final int getColor(String resource) {
		return colorCache.get(resource);
	}
}
