package com.evriza.capptain;

import java.util.HashSet;
import java.util.Set;

/**
 * Applications whose reach (marketing) data the service still holds; a disabled application is
 * forgotten.
 */
public final class MarketingManager {
	private static final MarketingManager instance = new MarketingManager();
	private final Set<String> apps = new HashSet<String>();

	private MarketingManager() {
	}

	public static MarketingManager getInstance() {
		return instance;
	}

	public synchronized void forgetApp(String packageName) {
		// Removing a package that is not in the set does nothing; synchronized guards the plain
		// HashSet.
		apps.remove(packageName);
	}
}
