package com.evriza.capptain;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which client applications have a session running (and their appIds) so that a real-time
 * location can be reported for each of them.
 */
public final class RealTimeLocationManager {
	private static final RealTimeLocationManager instance = new RealTimeLocationManager();
	private final Map<String, String> apps = new HashMap<String, String>();
	private String deviceId;
	private Location lastLocation;

	private RealTimeLocationManager() {
	}

	public static RealTimeLocationManager getInstance() {
		return instance;
	}

	public synchronized void registerApp(String packageName) {
		if (!apps.containsKey(packageName)) {
			// A null appId marks an app that is registered but whose appId is not known yet.
			// Registering again keeps an appId already set.
			apps.put(packageName, null);
		}
	}

	public synchronized void unregisterApp(String packageName) {
		apps.remove(packageName);
	}

	public synchronized void updateAppId(String packageName, String appId) {
		// Only a registered package takes an appId. An update for an unknown package is dropped.
		if (apps.containsKey(packageName)) {
			apps.put(packageName, appId);
		}
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public synchronized void onLocation(Location location) {
		lastLocation = location;
	}
}
