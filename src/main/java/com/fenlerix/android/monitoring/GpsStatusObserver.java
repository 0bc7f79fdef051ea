/*
 * Receives GPS status updates, caches the fix and satellite counts, and forwards all three to one
 * callback on every update. notifyCallback replays the cached values to any other callback.
 */
package com.fenlerix.android.monitoring;

import com.fenlerix.library.common.listener.location.GpsStatusListener;
import com.fenlerix.library.common.model.location.GpsStatusModel;

public final class GpsStatusObserver  implements GpsStatusListener  {
	
    private final GpsStatusCallback callback;

    private int satelliteVisible = 0;
    private int satelliteUsed = 0;
    /**
     * Stays -1 until the first update, so a replay before then reports fix -1 and zero satellites.
     */
    private int fix = -1;

	public GpsStatusObserver(GpsStatusCallback listener) {
		callback = listener;
	}

     public final void notifyCallback(GpsStatusCallback callback) {
        if(callback != null) {
            callback.onSatelliteVisibleChanged(satelliteVisible);
            callback.onSatelliteUsedChanged(satelliteUsed);
            callback.onFixChanged(fix);
        }
    }

    @Override
    public final void onGpsStatusChanged(GpsStatusModel gpsStatusModel) {

        // With a null callback, updates are dropped and the cache is not refreshed either.
        if(callback != null) {

            fix = gpsStatusModel.getFix();

            satelliteUsed = gpsStatusModel.getSatUsed();

            satelliteVisible = gpsStatusModel.getSatVisible();

            callback.onSatelliteVisibleChanged(satelliteVisible);
            callback.onSatelliteUsedChanged(satelliteUsed);
            callback.onFixChanged(fix);
        }
    }
}
