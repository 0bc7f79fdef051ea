/*
 * Callbacks for GPS fix state and for visible and used satellite counts.
 */
package com.fenlerix.android.monitoring;

public interface GpsStatusCallback {
    void onFixChanged(int fix);
    void onSatelliteVisibleChanged(int satelliteVisible);
    void onSatelliteUsedChanged(int satelliteUsed);
}
