/*
 * Keeps the last speed limit and tolerance reported through SpeedLimitListener2, overwriting both
 * on each call.
 */
package com.fenlerix.android.service;

import com.fenlerix.android.app.broadcast.SpeedLimitListener2;

final class SpeedLimitHolder implements SpeedLimitListener2 {
    private int limit;

    private int tolerance = 0;

    SpeedLimitHolder() { }

    @Override
    public final void onSpeedLimit(int limit, int tolerance) {
        this.tolerance = tolerance;
        this.limit = limit;
    }
}
