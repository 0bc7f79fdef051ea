/*
 * Publishes one of four GpsState values in the "gpsState" extra under the action "GpsStateIntent".
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class GpsStateIntent extends Intent {

    public static enum GpsState {
        LOST,
        FIX,
        EXTRAPOLATED,
        DISPLAY
    }

    public GpsStateIntent(GpsState gpsState) {
        super("GpsStateIntent");
        putExtra("gpsState",gpsState);
    }
}
