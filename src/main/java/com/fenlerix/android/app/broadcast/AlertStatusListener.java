/*
 * Callbacks for the current alert with its index and total count, for speed and distance changes,
 * and for start, stop and reset events.
 */
package com.fenlerix.android.app.broadcast;

import com.fenlerix.android.alert.AlertModelOld;

public interface AlertStatusListener {
    void onAlertUpdated(AlertModelOld current, int alertCount, int currentAlertIndex);

    void onSpeedChanged(int speed);

    void onDistanceChanged(int distance);

    void onStarted();

    void onStopped();

    void onReset();
}
