/*
 * Registers a GpsStateBroadcastReceiver, built with this monitor as its PhaseListener, on the
 * local broadcast manager between startMonitoring and stopMonitoring. The registered flag turns a
 * repeated start or stop into a no-op, so this monitor registers the receiver at most once at a
 * time.
 */
package com.fenlerix.android.service;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.GpsStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.PhaseListener;

public final class GpsStateMonitor implements PhaseListener {

    private GpsStateBroadcastReceiver receiver;

    private boolean registered = false;

    public GpsStateMonitor() {
        receiver = new GpsStateBroadcastReceiver(this);
    }

    public final void startMonitoring() {
        if (!registered) {
            registered = true;
            CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
            if (receiver != null) {
                manager.registerReceiver(receiver, GpsStateBroadcastReceiver.getIntentFilter());
            }
        }
    }

    public final void stopMonitoring() {
        if (registered) {
            registered = false;
            CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
            if (receiver != null) {
                manager.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * The phase callbacks coming through the receiver change nothing here, and onFinish and
     * onSuspend are empty as well.
     */
    @Override
    public final void onBegin() {

    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final void onSuspend() {

    }
}
