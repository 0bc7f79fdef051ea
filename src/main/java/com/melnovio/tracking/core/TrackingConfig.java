package com.melnovio.tracking.core;

public final class TrackingConfig {
    public static boolean debugMode = false;

    public static String storedReferrer = null;

    /**
     * EventRequest tries these in array order, while ErrorReporter posts to index 1.
     * TMInstallBroadcastReceiver replaces them with the melnovio_server_urls setting.
     */
    public static String[] serverUrls = {"https://udelivery.melnovio.net/",
                                    "https://udelivery.melnovio.com/"};
}
