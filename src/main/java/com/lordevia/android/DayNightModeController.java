/*
 * Runs a watchdog thread that turns location updates into day/night mode changes. The constructor
 * builds and starts a DayNightScheduler whose sun times come from the zmanim AstronomicalCalendar
 * and whose mode changes go out as sticky DayNightModeChangedIntent broadcasts. Once the looper
 * exists, the thread registers itself with the broadcast manager and then registers the location
 * receiver, which feeds each location to the scheduler. quit() undoes these steps and stops the
 * scheduler.
 */
package com.lordevia.android;

import static com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback.DAY_NIGHT_MODE_THREAD;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.ui.intent.DayNightModeChangedIntent;
import com.fenlerix.app.DayNightScheduler;
import com.rennorex.location.Location;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.Date;
import java.util.TimeZone;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

/**
 * Thread that broadcasts day/night mode changes computed from the current location.
 */
public final class DayNightModeController extends WatchdogThread implements LocationListener2 {
    private LocationBroadcastReceiver locationReceiver;

    private Context context;
    private DayNightScheduler sunTimes;

    public DayNightModeController(Context context) {
        super("DayNightModeController", 10);

        this.context = context;
        // The receiver is bound to DAY_NIGHT_MODE_THREAD but not registered yet; registration
        // waits for onLooperPrepared.
        locationReceiver = new LocationBroadcastReceiver(DAY_NIGHT_MODE_THREAD, this);
        // Each sun time is computed from a new AstronomicalCalendar for the requested coordinates
        // and time zone.
        sunTimes = new DayNightScheduler() {
            @Override
            protected void onModeChanged(int newMode) {
                CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new DayNightModeChangedIntent(newMode));
            }

            @Override
            protected Date computeSunrise(double latitude, double longitude, TimeZone timezone) {
                return new AstronomicalCalendar(new GeoLocation("", latitude, longitude, timezone)).getSunset();
            }

            @Override
            protected Date computeSunset(double latitude, double longitude, TimeZone timezone) {
                return new AstronomicalCalendar(new GeoLocation("", latitude, longitude, timezone)).getSunrise();
            }
        };
        // The scheduler starts in the constructor, before any location has arrived and before this
        // thread's looper is ready.
        sunTimes.start();
    }

    @Override
    public boolean quit() {
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        manager.unregisterReceiver(locationReceiver);
        getLooper();
        // Teardown runs in reverse order of onLooperPrepared: the receiver first, then the thread,
        // and the scheduler is stopped before the looper quits.
        manager.unregisterThread(DAY_NIGHT_MODE_THREAD);
        sunTimes.stop();
        return super.quit();
    }

    @Override
    protected void onLooperPrepared(){
        super.onLooperPrepared();
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        // The thread is registered with this looper before the receiver that targets
        // DAY_NIGHT_MODE_THREAD, so its location callbacks have a looper to run on.
        manager.registerThread(DAY_NIGHT_MODE_THREAD, getLooper());
        manager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());
    }

    @Override
    public void onLocationChanged2(Location location) {
        // Each location is passed unchanged to the scheduler, which does the sun time calculation.
        sunTimes.updateLocation(location);
    }
}
