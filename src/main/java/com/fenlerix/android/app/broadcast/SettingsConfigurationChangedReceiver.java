/*
 * Turns each 'SettingsConfigurationChangeIntent' broadcast into an onSettingsChanged call on a
 * weakly held SettingsChangedListener. Delivery runs on the thread the caller passes. The intent's
 * contents are never read, so any Intent with this action triggers the callback.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SettingsConfigurationChangedReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("SettingsConfigurationChangeIntent");
    }

    /**
     * Weak, so registering this receiver does not keep the listener alive.
     */
    private WeakReference<SettingsChangedListener> listenerRef;

    public SettingsConfigurationChangedReceiver(ThreadCallback threadCallback, SettingsChangedListener listener) {
        super(threadCallback);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsChangedListener listener = listenerRef.get();
        // A collected listener turns the broadcast into a no-op instead of throwing.
        if (listener != null) {
            listener.onSettingsChanged();
        }
    }

}
