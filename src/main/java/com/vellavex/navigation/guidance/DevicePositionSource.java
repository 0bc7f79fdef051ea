/*
 * Adapts the platform's GpsDevice and DeviceInfo APIs to PositionSource. Both APIs are fetched
 * once, at construction. start and stop forward to the device's startup and shutdown, with a log
 * line before and after each call. The track name is the device name, and the source reports
 * itself as neither live nor playback.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.priretia.javax.microedition.util.Log;

/**
 * Position source configured to manage the device GPS sensor.
 */
public final class DevicePositionSource implements PositionSource {
	
	private GpsDevice positionSource;
	private DeviceInfo platformProvider;

	public DevicePositionSource()
	{
		// Both APIs are looked up only here, so the platform must provide them before this object
		// is built.
		positionSource = Platform.getApi(GpsDevice.class);
		platformProvider = Platform.getApi(DeviceInfo.class);
	}

	public final boolean isLive()
	{
		return false;
	}

	public final boolean isPlayback()
	{
		return false;
	}

	public final void start(SensorListener handler)
	{
		Log.info(Log.POSITION_SOURCE, "startup DEVICE");

		// The listener is handed straight to the device, which then delivers sensor events to it.
		positionSource.startup(handler);

		Log.info(Log.POSITION_SOURCE, "<startup DEVICE");
	}

	public final void stop()
	{
		Log.info(Log.POSITION_SOURCE, "shutdown DEVICE");

		positionSource.shutdown();

		Log.info(Log.POSITION_SOURCE, "<shutdown DEVICE");
	}

	public final String getTrackName()
	{
		return platformProvider.getDeviceName();
	}
}
