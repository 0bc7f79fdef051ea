/*
 * Handles road-change broadcasts through a RoadChangedListener held by weak reference. While that
 * listener is reachable, it casts the intent to RoadChangedIntent and reads two string extras,
 * lastRoad and newRoad.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.RoadChangedIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class RoadChangedBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak, so the listener may be collected while this receiver stays registered.
     */
    private WeakReference<RoadChangedListener> listenerRef;

    protected RoadChangedBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RoadChangedListener listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a RoadChangedIntent object; any other Intent class throws
            // ClassCastException here.
            RoadChangedIntent roadChangedIntent = (RoadChangedIntent) intent;
            // getStringExtra returns null when an extra is absent, so either road may be null.
            roadChangedIntent.getStringExtra("lastRoad");
            roadChangedIntent.getStringExtra("newRoad");
        }
    }
}
