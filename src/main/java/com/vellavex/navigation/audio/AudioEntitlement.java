/*
 * Component with no startup or shutdown work whose static check reports whether any audio set
 * listed in the stored audio properties is marked paid.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.priretia.util.XmlElement;

public final class AudioEntitlement implements Component {
	/** {@inheritDoc}. */
	@Override
	public final void startup(final IocContainer context) {
	}
	

	/** {@inheritDoc}. */
	@Override
	public final void shutdown() {
		
	}

	
	public static boolean hasPaidAudioSet() {
		boolean result = false;
		
		XmlElement root = AudioDownloadManager.loadProperties();
		
		if (root != null && root.getChildCount() > 0) {
			for (int i = 0; i < root.getChildCount(); i++) {
				XmlElement ds = root.getChild(i);
				
				String x = ds.getAttribute("id");
				// Entries with no id or id "-1" are skipped, and a missing paid attribute counts
				// as "false", so only an explicit "true" matches; the first match ends the scan,
				// and a null or childless root yields false.
				if (x != null && !"-1".equals(x) && "true".equals(ds.getAttributeOrDefault("paid", "false"))) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
}
