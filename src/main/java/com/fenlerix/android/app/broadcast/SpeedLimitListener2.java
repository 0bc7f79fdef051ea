/*
 * Callback that receives a speed limit and its type as plain ints.
 */
package com.fenlerix.android.app.broadcast;

public interface SpeedLimitListener2 {
    void onSpeedLimit(int speedLimit, int type);
}
