/*
 * Forwards alert start and stop broadcasts to a listener held through a weak reference. The intent
 * action decides between showAlert2 and hideAlert, and the alert carried by the AlertIntent is
 * passed along. createIntentFilter registers the same two action names that onReceive compares
 * against.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AlertIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class AlertBroadcastReceiver extends CustomBroadcastReceiver
{
    /**
     * The reference is weak so that registration does not keep the listener alive; once the
     * listener is collected, broadcasts are silently dropped.
     */
    private WeakReference<AlertEventListener> listener;
    
    public static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AlertIntent.AlertAction.START.getName());
        intentFilter.addAction(AlertIntent.AlertAction.STOP.getName());
        return intentFilter;
    }
    
    public AlertBroadcastReceiver(final AlertEventListener alertEventListener) {
        // Delivery defaults to the main thread callback.
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, alertEventListener);
    }
    
    public AlertBroadcastReceiver(final CustomLocalBroadcastManager.ThreadCallback threadCallback, final AlertEventListener alertEventListener) {
        super(threadCallback);
        this.listener = new WeakReference<AlertEventListener>(alertEventListener);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final AlertEventListener alertEventListener = this.listener.get();
        if (alertEventListener != null) {
            // The intent must be an AlertIntent for the cast to succeed; actions other than START
            // and STOP are ignored.
            if (intent.getAction().equals(AlertIntent.AlertAction.START.getName())) {
                alertEventListener.showAlert2(((AlertIntent)intent).getAlert());
            }
            else if (intent.getAction().equals(AlertIntent.AlertAction.STOP.getName())) {
                alertEventListener.hideAlert(((AlertIntent)intent).getAlert());
            }
        }
    }
}
