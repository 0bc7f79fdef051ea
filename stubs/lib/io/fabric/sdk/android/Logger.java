package io.fabric.sdk.android;

/**
 * Stands in for the Fabric SDK's logger interface (not served), which AndroidLogger implements.
 */
public interface Logger {
    boolean isLoggable(int priority);

    void log(String tag, String message);
}
