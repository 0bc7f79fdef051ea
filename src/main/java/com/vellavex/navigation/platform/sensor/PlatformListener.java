/*
 * Callback for a readiness signal and for each received location fix.
 */
package com.vellavex.navigation.platform.sensor;

import com.priretia.routing.model.LocationFix;

public interface PlatformListener {
	
	void onReady();

	/** 
	 * receives a location fix
	 */
	void onEvent(LocationFix fix);
	
}
