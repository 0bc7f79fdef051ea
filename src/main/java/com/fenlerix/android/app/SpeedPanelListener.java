/*
 * Receives speed panel values from SpeedPanelController, as posted main-thread updates plus an
 * immediate replay of current state on registration.
 */
package com.fenlerix.android.app;

import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel.OverspeedDisplayState;

public interface SpeedPanelListener {

    void onGpsFixChanged(boolean fix);

    void onGpsAvailabilityChanged(boolean available);

    void onOverspeedStateChanged(OverspeedDisplayState overspeedDisplayState);

    void onSpeedChanged(int speedKmh);

    /**
     * speedLimitKmh is -1 when the raw limit is 0 or -111.
     */
    void onSpeedLimitChanged(int speedLimitKmh, int speedLimitType);
}
