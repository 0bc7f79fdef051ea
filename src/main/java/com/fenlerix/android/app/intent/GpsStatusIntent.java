/*
 * Carries a GpsLevel in the "gpsLevel" extra under a fixed action for receivers tracking GPS
 * quality.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.android.service.level.GpsLevel;

public class GpsStatusIntent extends Intent {

    public GpsStatusIntent(GpsLevel gpsLevel) {
        super("GpsStatusIntent");
        putExtra("gpsLevel",gpsLevel);
    }
}
