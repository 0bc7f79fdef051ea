/*
 * Handles GPS status broadcasts by reading a GpsStatusListener from a weak reference. When that
 * listener is still reachable, it casts the intent to GpsStatusIntent and reads its gpsLevel
 * extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.GpsStatusIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class GpsStatusBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak so the receiver never keeps the listener alive; once the listener is collected, get()
     * returns null.
     */
    private WeakReference<GpsStatusListener> listenerRef;

    protected GpsStatusBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GpsStatusListener listener = listenerRef.get();
        if(listener != null) {
            // The cast requires the delivered object to be a GpsStatusIntent; any other Intent
            // class throws ClassCastException.
            GpsStatusIntent gpsStatusIntent = (GpsStatusIntent) intent;
            gpsStatusIntent.getSerializableExtra("gpsLevel");
        }
    }
}
