package com.fenlerix.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the device's asset listing: AssetManager.list(dir) names the files and folders
 * directly in dir, where the host's listing gives the paths of the files in its sub-folders.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		final String[] paths = ShadowArscAssetManager14.nativeList(ptr, path);
		if (paths == null) {
			return null;
		}
		final Set<String> names = new LinkedHashSet<>();
		for (String entry : paths) {
			names.add(entry.split("/")[0]);
		}
		return names.toArray(new String[0]);
	}
}
