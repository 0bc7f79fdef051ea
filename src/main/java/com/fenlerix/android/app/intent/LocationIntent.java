/*
 * Carries a Location in the "location" extra; getLocation casts it back and returns null if it is
 * absent.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.rennorex.location.Location;

public class LocationIntent extends Intent {

    public LocationIntent(Location location) {
        super("LocationIntent");
        putExtra("location",location);
    }

    public final Location getLocation() {
        return (Location)getSerializableExtra("location");
    }
}
