/*
 * Pushes an alert level to the engine facade when the guidance step or the country code changes,
 * and tracks location broadcasts on a worker thread. start registers the country and location
 * receivers and the guidance route listener, and launches a worker that waits on lock for each new
 * location and records it as processed. stop removes those registrations and interrupts the
 * worker. Route updates and country messages both lead to applyValue, which reads the
 * lastStepIndex and countryCode fields that the callbacks share. A second start while running does
 * nothing, and stop does nothing unless start ran first.
 */
package com.fenlerix.android.jump.alertoverlay;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.RouteUpdateListener;
import com.rennorex.location.Location;

/**
 * Update the engine alert level on guidance step and country changes, and track location updates
 */
public final class GuidanceRouteUpdater implements LocationListener2, StringListener, RouteUpdateListener {

    /**
     * Last step index applied to the engine. It is -1 after start, so the first route update with
     * a step index of 0 or more always triggers applyValue.
     */
    private int lastStepIndex;
    /**
     * Holds "NONE" after start and is replaced by each received country string that differs from
     * it, ignoring case.
     */
    private String countryCode;
    private CountryServerUpdateBroadcastReceiver countryUpdateReceiver = new CountryServerUpdateBroadcastReceiver(this);
    private LocationBroadcastReceiver locationReceiver = new LocationBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD,this);
    private boolean guidanceActive;
    private int mode;

    /**
     * Monitor that onLocationChanged2 notifies to wake the worker waiting for a location.
     */
    Object lock = new Object();
    boolean running;
    /**
     * Latest broadcast location; the worker reads it both outside and inside the lock.
     */
    Location lastLocation;
    private Thread worker;
    /**
     * Guards the compare-and-apply of lastStepIndex in onRouteUpdate.
     */
    private Object valueLock = new Object();


    public GuidanceRouteUpdater() {
    }


    public final void start() {
        if (!running) {
            running = true;
            // Start worker thread
            worker = new Thread(new Runnable() {

                // Last location the worker took. The comparison is by reference, so an equal but
                // distinct Location object counts as new.
                public Location processedLocation;

                @Override
                public final void run() {

                    while (running) {
                        boolean interrupted = false;
                        Location locationClone = lastLocation;
                        // wait for a new location
                        if (locationClone == null || locationClone == processedLocation) {
                            try {
                                synchronized (lock) {
                                    lock.wait();
                                    locationClone = lastLocation;
                                }
                            } catch (InterruptedException e) {
                                // stop interrupts the waiting worker. The flag skips the update,
                                // and the loop ends because running is already false.
                                interrupted = true;
                            }
                        }

                        if (!interrupted && locationClone != null) {
                            processedLocation = locationClone;
                        }
                    }
                }
            });

            worker.start();


            // initialize
            lastStepIndex = -1;
            countryCode = "NONE";
            mode = 0;
            // register receiver
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            localBroadcastManager.registerReceiver(countryUpdateReceiver, CountryServerUpdateBroadcastReceiver.getIntentFilter());
            localBroadcastManager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
            // register guidance updates
            CoyoteGuidance.getInstance().addRouteListener(this);
        }
    }

    public final void stop() {
        if (running) {
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            localBroadcastManager.unregisterReceiver(countryUpdateReceiver);
            localBroadcastManager.unregisterReceiver(locationReceiver);

            CoyoteGuidance.getInstance().removeRouteListener(this);

            running = false;
            // running is cleared before the interrupt, so the woken worker leaves its loop instead
            // of waiting again.
            worker.interrupt();
            worker = null;

        }
    }

    @Override
    public final void onRouteUpdate(com.vellavex.guidance.GuidanceStatus status) {
        // store guidance state
        guidanceActive = status.hasRoute();

        // do nothing when guidance is not running
        if(status.hasRoute()) {
            CoyoteServiceFacade facade = CoyoteApplication.getInstance().getEngine();
            // The route's icon count serves as the step index; only a change of value reaches
            // applyValue.
            final int stepIndex = status.getIconCount();
            // When the facade is null, lastStepIndex stays unchanged, so the same index is applied
            // on a later update once the engine exists.
            if (facade != null) {
                // step in the same state (do not apply)
                synchronized (valueLock) {
                    if (lastStepIndex != stepIndex) {
                        lastStepIndex = stepIndex;
                        applyValue(facade);
                    }
                }
            }
        }
    }

    @Override
    public final void onReroute() {
        // nothing to do
    }

    @Override
    public final void onStringReceived(String message) {
        // The comparison ignores case, so "fr" arriving after "FR" leaves both the stored code and
        // the engine untouched.
        if (!countryCode.equalsIgnoreCase(message)) {
            countryCode = message;
            CoyoteServiceFacade facade = CoyoteApplication.getInstance().getEngine();
            // Unlike onRouteUpdate, the new country is stored even when the facade is null; the
            // engine then picks it up on the next step change.
            if (facade != null) {
                applyValue(facade);
            }
        }
    }

    private void applyValue(CoyoteServiceFacade facade) {
        int level;
        // Values 0 and -1 fall back to level 1. For example, step 3 in "FR" takes the level
        // returned by facade.setProfileValue(3, "FR").
        if (lastStepIndex > 0) {
            // use level dependant on step instruction
            level = facade.setProfileValue(lastStepIndex, countryCode);
        } else {
            // use level 1
            level = 1;
        }

        // The chosen level goes to the facade's unsetAlertLevel.
        facade.unsetAlertLevel(level);
    }

    @Override
    public final void onLocationChanged2(com.rennorex.location.Location location) {
        // Stored before the notify, so a worker woken by it reads this location.
        lastLocation = location;
        synchronized (lock) {
            lock.notify();
        }
    }

}
