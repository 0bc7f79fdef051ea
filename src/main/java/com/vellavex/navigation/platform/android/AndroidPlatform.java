/*
 * Wires the Android services into the platform registry: the constructor builds each Android
 * implementation from the app context and the config map and registers it under the platform-level
 * interface it serves, so other code looks services up by interface key. Two objects are shared
 * between registrations: one AndroidPlatformConfig backs the config, the persistent store and the
 * GPS device, and one GuiExecutorProvider is both the dispatcher and the audio player factory's
 * executor source. Shutdown runs the base shutdown first, then detaches the network monitor's
 * phone listener.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;

import com.vellavex.navigation.build.Versioned;
import com.vellavex.navigation.platform.Clock;
import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.PlatformApi;
import com.vellavex.navigation.platform.audio.PlayerFactory;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.store.PersistentStore;
import com.vellavex.navigation.platform.callback.StatusCallback;
import com.vellavex.navigation.platform.sensor.CoordinateFormatter;
import com.vellavex.navigation.platform.storage.Storage;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;

import java.util.Map;

/**
 * <p>
 * Android implementation of {@link PlatformApi}, registering the Android
 * specific services.
 * 
 */
public final class AndroidPlatform extends PlatformApi {

    /**
     * Static, yet written by the constructor through this, so each new instance replaces the
     * context seen by all code that reads it.
     */
    public static Context appContext;

    public AndroidPlatform(Context appContext, Map<String,String> config) {
        this.appContext = appContext;
        Log.info(Log.ANDROID_DEVICE, "android config = " + config);
        // The character encoding a MIDP host reports; the guidance requests name it as their
        // charset and are encoded with Android's default, UTF-8.
        System.setProperty("microedition.encoding", "UTF-8");

        AndroidPlatformConfig androidConfig = new AndroidPlatformConfig(config);
        GuiExecutorProvider executorProvider = new GuiExecutorProvider(appContext);

        registerApi(PlayerFactory.class, new AndroidPlayerFactory(appContext, executorProvider));
        registerApi(PersistentStore.class, new PersistentStore(androidConfig));
        registerApi(PlatformConfig.class, androidConfig);
        registerApi(Dispatcher.class, executorProvider);

        // Keyed by the platform NetworkMonitor type; shutdown fetches it with the same key and
        // casts it back to the Android class.
        registerApi(com.vellavex.navigation.platform.network.NetworkMonitor.class, new NetworkMonitor(appContext));
        registerApi(DeviceInfo.class, new AndroidDeviceInfo(appContext));
        registerApi(Clock.class, new MemoryMonitor(appContext));
        registerApi(CoordinateFormatter.class, new CoordinateShifter());

        registerApi(Storage.class, new Storage());
        registerApi(com.vellavex.navigation.platform.sensor.GpsDevice.class, new GpsDevice(appContext, androidConfig));
        registerApi(Versioned.class, new EmptyCallbacks());
        registerApi(StatusCallback.class, new TraceSections());
    }

	@Override
	public synchronized final void shutdown() {
        super.shutdown();
        NetworkMonitor monitor = (NetworkMonitor) getApi(com.vellavex.navigation.platform.network.NetworkMonitor.class);
        monitor.unregisterPhoneListener();
	}  
}
