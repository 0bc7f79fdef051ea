/*
 * Hands the model from each DatabaseLoadedIntent to a weakly held AlertDatabaseListener2 through
 * onAlertDatabaseChanged, skipping the call once the listener has been collected.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.DatabaseLoadedIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class DatabaseLoadedBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<AlertDatabaseListener2> databaseLoadedListener;

    /**
     * Matches only the action string DatabaseLoadedIntent.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter("DatabaseLoadedIntent");
    }

    /**
     * Defaults the ThreadCallback to MAIN_THREAD.
     */
    public DatabaseLoadedBroadcastReceiver(AlertDatabaseListener2 listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public DatabaseLoadedBroadcastReceiver(ThreadCallback threadCallback, AlertDatabaseListener2 listener) {
        super(threadCallback);
        this.databaseLoadedListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertDatabaseListener2 listener = this.databaseLoadedListener.get();
        if (listener != null) {
            // The cast requires a DatabaseLoadedIntent; whatever getModel returns is passed on
            // without a check.
            listener.onAlertDatabaseChanged(((DatabaseLoadedIntent) intent).getModel());
        }
    }
}
