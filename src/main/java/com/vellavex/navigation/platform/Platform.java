package com.vellavex.navigation.platform;

import com.priretia.javax.microedition.util.Log;

/**
 * The central entry point to all platform APIs.
 */

public final class Platform {

    /**
     * Null before initialize and again after shutdown; requireInstance throws in both cases.
     */
    private static PlatformApi instance;

    public static synchronized void initialize(PlatformApi api) {
        if (api == null) {
            throw new NullPointerException("platform API null");
        }
        
        // The null check comes first so a missing API fails with a clear message, not inside
        // getClass().
        Log.info(Log.PLATFORM, "Initializing platform with " + api.getClass().getName());
        
        instance = api;
        // Set instance before initLogging so logging setup runs against the newly registered API.
        api.initLogging();
    }

    /**
     *  @param <T> the class of the API interface to return
     *  @param apiClass the class of the API interface to return
     *  @return the respective API
     *  @throws IllegalArgumentException if apiClass is unknown
     */
    public static <T> T getApi(Class<T> apiClass) {
        return requireInstance().getApi(apiClass);
    }

    private static synchronized PlatformApi requireInstance() {
        if (instance == null) {
            Log.error(Log.PLATFORM, "platform API not yet initialized / already shutdown");
            throw new IllegalStateException("platform API not yet initialized / already shutdown");
        }
        
        return instance;
    }

    /**
     * Not synchronized, so a concurrent getApi can still see the old instance until it is cleared.
     */
    public static void shutdown() {
        requireInstance().shutdown();
        instance = null;
    }
}
