package com.vellavex.navigation.platform.sensor;

/**
 * Receives sensor readings and the end of the stream.
 */
public interface SensorListener {

	/**
	 * called when this device supplies a new position fix
	 */
	void onSensorInfo(SensorInfo info);

	void onEnd();
}
