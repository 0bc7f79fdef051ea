/*
 * Sends the sticky DISPLAY GPS state when run; CoyoteServiceBase posts it with a profile delay
 * after a GPS loss and removes it once a fix returns.
 */
package com.fenlerix.android.service;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.GpsStateIntent;

/**
 * Runnable broadcasting the DISPLAY GPS state.
 */
final class GpsDisplayRunnable implements Runnable {
    final CoyoteServiceBase service;

    GpsDisplayRunnable(CoyoteServiceBase service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GpsStateIntent(GpsStateIntent.GpsState.DISPLAY));
    }
}
