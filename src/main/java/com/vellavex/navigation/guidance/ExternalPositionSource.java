/*
 * Adapts an injected GpsDevice to PositionSource. start and stop forward to the device's startup
 * and shutdown, wrapped in log lines. isLive reports the enabled flag given at construction,
 * playback is always false, and the track name is the fixed "external".
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.priretia.javax.microedition.util.Log;

/**
 * Position source configured to manage a third-party GPS sensor.
 */
public final class ExternalPositionSource implements PositionSource {
	
	private GpsDevice positionSource;
	/**
	 * Only isLive reads this flag; start and stop run the device whether or not it is set.
	 */
	private boolean enabled;
	
	public ExternalPositionSource(GpsDevice positionSource, boolean enabled)
	{
		this.positionSource = positionSource;
		this.enabled = enabled;
	}

	public final boolean isLive()
	{
		return enabled;
	}

	public final boolean isPlayback()
	{
		return false;
	}

	public final void start(SensorListener handler)
	{
		Log.info(Log.POSITION_SOURCE, "startup DEVICE");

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
		return "external";
	}
}
