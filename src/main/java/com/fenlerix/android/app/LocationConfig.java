/*
 * Holds the five settings the CoyoteApplication constructor passes to LocationProviderManager.
 * Callers choose only the provider name and interval; buffer size 25, timeout 1 and enabled true
 * are fixed.
 */
package com.fenlerix.android.app;

public final class LocationConfig {

    final String providerName;
    final int bufferSize;
    final long intervalMillis;
    final long timeoutMillis;
    final boolean enabled;

    /**
     * Settings passed to the LocationProviderManager.
     */
    public LocationConfig(String providerName, long intervalMillis) {
        this.providerName = providerName;
        this.bufferSize = 25;
        this.intervalMillis = intervalMillis;
        this.timeoutMillis = 1;
        this.enabled = true;
    }
}
