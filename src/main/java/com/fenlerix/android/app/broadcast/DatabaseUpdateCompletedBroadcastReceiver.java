/*
 * Delivers the two serialized models carried by a DatabaseUpdateCompletedIntent to a weakly held
 * AlertDatabaseUpdateListener in a single onAlertDatabaseUpdated call.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.DatabaseUpdateCompletedIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;

import java.lang.ref.WeakReference;

public class DatabaseUpdateCompletedBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<AlertDatabaseUpdateListener> databaseUpdateCompletedListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("DatabaseUpdateCompletedIntent");
    }

    /**
     * The only constructor, so every caller must choose the ThreadCallback explicitly.
     */
    public DatabaseUpdateCompletedBroadcastReceiver(ThreadCallback threadCallback, AlertDatabaseUpdateListener listener) {
        super(threadCallback);
        this.databaseUpdateCompletedListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertDatabaseUpdateListener listener = this.databaseUpdateCompletedListener.get();
        if (listener != null) {
            DatabaseUpdateCompletedIntent databaseUpdateCompletedIntent = (DatabaseUpdateCompletedIntent) intent;
            // The AlertDbUpdate extra is cast to AlertDatabaseModel; an absent extra yields null,
            // and a value of another type throws ClassCastException.
            AlertDatabaseModel alertDatabaseModel = (AlertDatabaseModel) databaseUpdateCompletedIntent.getSerializableExtra("AlertDbUpdate");
            // The alertDb extra is cast to AlertDatabaseUpdateModel and passed second, under the
            // same null and cast rules as the first argument.
            listener.onAlertDatabaseUpdated(alertDatabaseModel, (AlertDatabaseUpdateModel) databaseUpdateCompletedIntent.getSerializableExtra("alertDb"));
        }
    }
}
