/*
 * Handles speed-limit authorization broadcasts by reading a SpeedLimitAuthorizationListener2 from
 * a weak reference. Only while that listener is reachable does it cast the intent to
 * SpeedLimitAuthorizationIntent and read its model serializable extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.SpeedLimitAuthorizationIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SpeedLimitAuthorizationBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak, so this receiver never keeps the listener from being collected.
     */
    private WeakReference<SpeedLimitAuthorizationListener2> listenerRef;

    protected SpeedLimitAuthorizationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpeedLimitAuthorizationListener2 listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a SpeedLimitAuthorizationIntent instance; any other Intent class
            // throws ClassCastException.
            SpeedLimitAuthorizationIntent speedLimitAuthorizationIntent = (SpeedLimitAuthorizationIntent) intent;
            speedLimitAuthorizationIntent.getSerializableExtra("model");
        }
    }
}
