package com.vellavex.navigation.platform.sensor;

/**
 * Source of positions, started with a listener and stopped again.
 */
public interface GpsDevice {
	
	/**
	 * open a positioning device which reports to the given listener.
	 */
	void startup(SensorListener listener);

	/**
	 * close a positioning device.
	 */
	void shutdown();
	
	
}
