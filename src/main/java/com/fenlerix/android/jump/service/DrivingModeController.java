package com.fenlerix.android.jump.service;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.ui.intent.DriveModeIntent;
import com.rennorex.location.Location;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.Timer;

/**
 * Driving mode controller determines current driving mode from current speed. The controller also
 * acts like a low-pass filter to remove short stop from the driving mode to avoid unnecessary
 * layouts changes with short time transitions between moving and stopped state.
 *
 */
public final class DrivingModeController extends WatchdogThread implements LocationListener2 {

    /**
     * Speeds strictly above this value count as driving; only exactly zero counts as parking.
     */
    private final float drivingSpeedThreshold = 1f; // 1m/s = 3.6 Km/h
    private final int drivingDelayMs = 2000; // 2s
    private final int parkingDelayMs = 2000; // 2s

    Timer timer3;
    /**
     * Locations are delivered on this thread's looper, under the DRIVING_MODE_CONTROLLER
     * registration.
     */
    private LocationBroadcastReceiver locationReceiver = new LocationBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.DRIVING_MODE_CONTROLLER, this);
    DriveModeIntent.DrivingMode drivingMode = DriveModeIntent.DrivingMode.UNDEFINED;
    private DriveModeIntent.DrivingMode requestedMode = DriveModeIntent.DrivingMode.UNDEFINED;

    // we need this lock object to manage sync between notify methods in this class
    final Object lock = new Object();

    public DrivingModeController() {
        super("DrivingModeController", 10);
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        // The thread must be registered with the broadcast manager before any receiver that
        // targets it is registered.
        CustomLocalBroadcastManager.getInstance().registerThread(CustomLocalBroadcastManager.ThreadCallback.DRIVING_MODE_CONTROLLER, getLooper());
        // init with undefined driveModeIntent
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new DriveModeIntent(drivingMode));
        // registers for locations
        CustomLocalBroadcastManager.getInstance().registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
    }

    @Override
    protected final void onRunLoop() {
        // Unregisters the receiver before the thread so no location is delivered to a looper that
        // is being torn down.
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(locationReceiver);
        CustomLocalBroadcastManager.getInstance().unregisterThread(CustomLocalBroadcastManager.ThreadCallback.DRIVING_MODE_CONTROLLER);
        super.onRunLoop();
    }


    @Override
    public final void onLocationChanged2(final Location aLocation2) {

        synchronized (lock) {
            if (aLocation2.getSpeed() > drivingSpeedThreshold) {
                scheduleModeChange(DriveModeIntent.DrivingMode.DRIVING, drivingDelayMs);
            } else if (aLocation2.getSpeed() == 0f) {
                scheduleModeChange(DriveModeIntent.DrivingMode.PARKING, parkingDelayMs);
            } else if (timer3 != null) {
                // requestedMode is reset here, so a later reading asking for the same mode
                // schedules a new timer.
                timer3.cancel();
                timer3.purge();
                timer3 = null;
                requestedMode = DriveModeIntent.DrivingMode.UNDEFINED;
            }
        }
    }

    /**
     * @param mode  target driving mode in case the driving mode timer expires
     * @param delay timer delay in milliseconds
     */
    private void scheduleModeChange(final DriveModeIntent.DrivingMode mode, final int delay) {
        // Repeated readings asking for the same mode keep the running timer, so the delay is
        // counted from the first of them.
        if (requestedMode != mode) {
            requestedMode = mode;
            if (timer3 != null) {
                timer3.cancel();
                timer3.purge();
            }
            // A new Timer, and thus a new thread, is created for each change of requested mode.
            timer3 = new Timer();
            // While the mode is still UNDEFINED the first change is applied at once, and later
            // changes wait 2000 ms.
            timer3.schedule(new DrivingModeChangeTask(this, mode),
                    drivingMode == DriveModeIntent.DrivingMode.UNDEFINED ? 0 : delay);
        }
    }
}
