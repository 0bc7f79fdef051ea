/*
 * Handles network status broadcasts through a NetworkStatusListener2 held by weak reference. Only
 * while that listener is reachable does it cast the intent to NetworkStatusIntent and read its
 * connectionStatus serializable extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.NetworkStatusIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class NetworkStatusBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak, so this receiver does not prevent the listener from being garbage-collected.
     */
    private WeakReference<NetworkStatusListener2> listenerRef;

    protected NetworkStatusBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatusListener2 listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a NetworkStatusIntent instance; any other Intent class throws
            // ClassCastException here.
            NetworkStatusIntent networkStatusIntent = (NetworkStatusIntent) intent;
            networkStatusIntent.getSerializableExtra("connectionStatus");
        }
    }
}
