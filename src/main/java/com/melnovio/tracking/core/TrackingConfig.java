package com.melnovio.tracking.core;

public final class TrackingConfig {
    public static boolean debugMode = false;

    public static String storedReferrer = null;

    /**
     * EventRequest tries these in array order, while ErrorReporter builds its query on index 1 and
     * posts to index 0.
     */
    public final static String[] serverUrls = {"https://udelivery.melnovio.net/",
                                    "https://udelivery.melnovio.com/"};
}
