package com.fenlerix.transport.android;

/**
 * Result of ConnectivityChecker.checkConnectivity, delivered on the main thread.
 */
public interface ConnectivityCallback {
    /**
     * connected is also false when no connectivity manager is available.
     */
    void onConnectivityChecked(boolean connected);
}
