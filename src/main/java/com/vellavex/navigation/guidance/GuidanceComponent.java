/*
 * Lifecycle component that, on startup, takes the AudioPlayer from the IoC container and registers
 * itself with NetworkMonitor as a listener, then unregisters on shutdown.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.audio.AudioPlayer;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.network.NetworkMonitor;
import com.vellavex.navigation.platform.network.NetworkMonitorListener;

public class GuidanceComponent implements Component, NetworkMonitorListener {

	private AudioPlayer routeModel;
    private volatile boolean local = false;
	private int cnt = 0;

	@Override
	public final void startup(IocContainer iocContainer) {
		routeModel = iocContainer.get(AudioPlayer.class);
		NetworkMonitor.addListener(this);
	}

	@Override
	public final void shutdown() {
		// Undoes the addListener call made in startup, so startup and shutdown are expected to run
		// in pairs.
		NetworkMonitor.removeListener(this);
	}

}
