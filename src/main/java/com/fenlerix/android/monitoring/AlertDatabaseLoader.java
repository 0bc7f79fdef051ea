/*
 * Bridges the database-loaded local broadcast to an AlertDatabaseListener2 from this package.
 * start registers the receiver and immediately reports either the sticky intent's model or a
 * placeholder. Later broadcasts arrive through onAlertDatabaseChanged, which forwards each model
 * as onAlertDatabaseReady, and stop unregisters the receiver.
 */
package com.fenlerix.android.monitoring;

import android.content.Context;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.DatabaseLoadedBroadcastReceiver;
import com.fenlerix.android.app.intent.DatabaseLoadedIntent;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;

/**
 * Implements the same-named interface from the app broadcast package, which the receiver calls,
 * not the one declared in this package.
 */
public final class AlertDatabaseLoader implements com.fenlerix.android.app.broadcast.AlertDatabaseListener2 {

    private final Context context;
    private final AlertDatabaseListener2 listener;
    private final DatabaseLoadedBroadcastReceiver receiver;

    public AlertDatabaseLoader(Context context, AlertDatabaseListener2 listener) {
        this.context = context;
        receiver = new DatabaseLoadedBroadcastReceiver(this);
        this.listener = listener;
    }

    public final void start() {
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        IntentFilter intentFilter = DatabaseLoadedBroadcastReceiver.getIntentFilter();
        manager.registerReceiver(receiver, intentFilter);
        // Reads the last broadcast kept for this action, so a database loaded before start is
        // reported at once.
        DatabaseLoadedIntent intent = (DatabaseLoadedIntent) manager.getStickyIntent(intentFilter.getAction(0));

        if(intent != null) {
            AlertDatabaseModel database = intent.getModel();
            onAlertDatabaseChanged(database);
        } else {
            // With no sticky intent the listener still gets exactly one call, carrying a
            // placeholder model built from fixed arguments.
            onAlertDatabaseChanged(new AlertDatabaseModel("", 0, 0, 0, 0, 2));
        }
    }

    public final void stop() {
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        manager.unregisterReceiver(receiver);
    }

    @Override
    public final void onAlertDatabaseChanged(AlertDatabaseModel database) {
        if(listener != null) {
            listener.onAlertDatabaseReady(database);
        }
    }
}
