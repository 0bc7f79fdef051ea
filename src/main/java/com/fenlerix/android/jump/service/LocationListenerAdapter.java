/*
 * Bridges Android location updates to a SensorListener. startup stores the listener and registers
 * this object with the application's location provider, and shutdown unregisters it and clears the
 * listener. Each incoming Location is copied into a new SensorInfo marked valid with a position,
 * then forwarded. onLocationChanged dereferences the stored listener, so it relies on startup
 * having been called. Provider enable, disable and status callbacks are ignored.
 */
package com.fenlerix.android.jump.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.fenlerix.android.app.CoyoteApplication;
import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.vellavex.navigation.platform.sensor.SensorListener;
import eu.rennorex.android.location.LocationProvider;

/**
 * Adapts an {@link LocationListener} in a {@link SensorListener}.
 */
public final class LocationListenerAdapter implements LocationListener, GpsDevice {

    private final LocationProvider locationSource = CoyoteApplication.getInstance().getLocationProvider();

    private SensorListener listener;

    @Override
    public final void startup(SensorListener listener) {
        this.listener = listener;
        locationSource.addListener(this);
    }

    @Override
    public final void shutdown() {
        locationSource.removeListener(this);
        listener = null;
    }

    @Override
    public final void onLocationChanged(Location location) {

        SensorInfo sensorInfo = new SensorInfo();

        sensorInfo.timestamp = location.getTime();
        sensorInfo.valid = true;
        sensorInfo.hasPosition = true;

        sensorInfo.latitude = location.getLatitude();
        sensorInfo.longitude = location.getLongitude();
        // Altitude is narrowed from double to float.
        sensorInfo.altitude = (float) location.getAltitude();

        sensorInfo.speed = location.getSpeed();
        sensorInfo.hasHeading = location.hasBearing();
        // The bearing is copied even when none is present, so consumers should check hasHeading
        // first.
        sensorInfo.heading = location.getBearing();

        sensorInfo.horizEpe = location.getAccuracy();

        Bundle extras = location.getExtras();
        if (extras != null) {
            // A missing "satellites" key gives -1, and with no extras bundle at all numSats keeps
            // its SensorInfo default.
            sensorInfo.numSats = extras.getInt("satellites", -1);
        }
        sensorInfo.locationMethod = location.getProvider();

        listener.onSensorInfo(sensorInfo);
    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
