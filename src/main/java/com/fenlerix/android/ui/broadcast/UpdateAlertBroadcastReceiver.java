/*
 * Delivers updated AlertModelOld objects to an UpdateAlertListener. Each filter from createFilter
 * is built for one alert, taking its action from UpdateAlertIntent.buildActionName. A receiver
 * registered with that filter therefore hears only the action built for that alert. The
 * single-argument constructor selects MAIN_THREAD, and the listener is held weakly.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.UpdateAlertIntent;

import java.lang.ref.WeakReference;

public class UpdateAlertBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<UpdateAlertListener> listenerRef;


    public static IntentFilter createFilter(AlertModelOld alert) {
        return new IntentFilter(UpdateAlertIntent.buildActionName(alert));
    }

    public UpdateAlertBroadcastReceiver(UpdateAlertListener listener) {
        this(ThreadCallback.MAIN_THREAD,listener);
    }

    public UpdateAlertBroadcastReceiver(ThreadCallback tunnelModeAction, UpdateAlertListener listener) {
        super(tunnelModeAction);

        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final UpdateAlertListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // The alert is read from the serializable "alert" extra, and when that extra is absent,
        // showAlert receives null.
        listener.showAlert((AlertModelOld) ((UpdateAlertIntent) intent).getSerializableExtra("alert"));
    }
}
