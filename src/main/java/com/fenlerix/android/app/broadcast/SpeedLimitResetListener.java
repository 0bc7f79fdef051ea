/*
 * Callback with no arguments, which SaveSpeedLimitBroadcastReceiver calls on a reset broadcast.
 */
package com.fenlerix.android.app.broadcast;

public interface SpeedLimitResetListener {
    void onSpeedLimitReset();
}
