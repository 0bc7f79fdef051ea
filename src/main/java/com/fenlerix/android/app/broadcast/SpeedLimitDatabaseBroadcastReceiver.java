/*
 * Handles speed-limit database broadcasts through a SpeedLimitDatabaseListener2 held by weak
 * reference. When that listener is reachable, it casts the intent to SpeedLimitDatabaseIntent and
 * reads its model serializable extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.SpeedLimitDatabaseIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SpeedLimitDatabaseBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak, so the listener's lifetime is not tied to this receiver.
     */
    private WeakReference<SpeedLimitDatabaseListener2> listenerRef;

    protected SpeedLimitDatabaseBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpeedLimitDatabaseListener2 listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a SpeedLimitDatabaseIntent object; any other Intent class throws
            // ClassCastException here.
            SpeedLimitDatabaseIntent speedLimitDatabaseIntent = (SpeedLimitDatabaseIntent) intent;
            speedLimitDatabaseIntent.getSerializableExtra("model");
        }
    }
}
