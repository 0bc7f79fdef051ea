package com.fenlerix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.CoyoteApplication;

import java.lang.ref.WeakReference;

/**
 * Receveur démarrant le service sur l'action START_N3_STARTUP_ACTIVITY.
 */
final class ServiceStartReceiver extends BroadcastReceiver {
    /**
     * Weak reference to the main service.
     */
    private final WeakReference<CoyoteService> serviceRef;

    /**
     * Create new receiver for given service.
     * @param service the service to handle
     */
    public ServiceStartReceiver(CoyoteService service) {
        // Held weakly so a registered receiver does not keep the service alive.
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Once the service has been collected, broadcasts are ignored.
        CoyoteService klass = serviceRef.get();
        if (klass != null) {
            String action = intent.getAction();
            // Throws if the intent has no action; any other action is ignored.
            if (action.equals("com.fenlerix.android.START_N3_STARTUP_ACTIVITY")) {
                // The application is initialized before the service implementation starts.
                CoyoteApplication.getInstance().initialize();
                klass.startImplementation();
            }
        }

    }
}
