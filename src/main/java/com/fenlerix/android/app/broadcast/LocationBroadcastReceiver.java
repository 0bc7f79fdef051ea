/*
 * Delivers the Location carried by each 'LocationIntent' broadcast to a LocationListener2 held by
 * weak reference. Callers register with createIntentFilter and choose the dispatch thread. The
 * one-argument constructor defaults to MAIN_THREAD.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.rennorex.location.Location;

import java.lang.ref.WeakReference;

public class LocationBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("LocationIntent");
    }

    /**
     * Weak, so the listener can be garbage-collected while this receiver stays registered.
     */
    private WeakReference<LocationListener2> listenerRef;

    public LocationBroadcastReceiver(LocationListener2 listener) {
        // Delegates with MAIN_THREAD, so callers who need no other thread get UI-thread delivery.
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public LocationBroadcastReceiver(ThreadCallback threadCallback, LocationListener2 listener) {
        super(threadCallback);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationListener2 listener = listenerRef.get();
        // Null means the listener was collected; the broadcast is then dropped without touching
        // the intent.
        if (listener != null) {
            // The cast requires the broadcast object to be a LocationIntent; a plain Intent with
            // the same action would throw ClassCastException.
            LocationIntent locationIntent = (LocationIntent) intent;
            Location location = locationIntent.getLocation();
            // getLocation's result is passed through as is, so a null location reaches the
            // listener unchanged.
            listener.onLocationChanged2(location);
        }
    }

}
