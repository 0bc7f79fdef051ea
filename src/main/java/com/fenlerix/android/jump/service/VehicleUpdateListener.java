/*
 * Callback contract through which a VehicleUpdate is delivered to one listener.
 */
package com.fenlerix.android.jump.service;

import com.vellavex.navlib.VehicleUpdate;

public interface VehicleUpdateListener {

    void onVehicleUpdate(VehicleUpdate aVehicleUpdate);
}
