/*
 * Forwards each 'InstallCartoUpdatesIntent' broadcast to a weakly held CartoUpdatesListener as a
 * call with no arguments. createIntentFilter builds the filter to register with, and the base
 * class is given SERVICE_THREAD for dispatch.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class InstallCartoUpdatesBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("InstallCartoUpdatesIntent");
    }

    /**
     * Weak, so registering this receiver does not keep the listener alive; after the listener is
     * collected, broadcasts are ignored.
     */
    private WeakReference<CartoUpdatesListener> listenerRef;

    public InstallCartoUpdatesBroadcastReceiver(CartoUpdatesListener listener) {
        super(ThreadCallback.SERVICE_THREAD);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CartoUpdatesListener listener = listenerRef.get();
        if (listener != null) {
            // The intent's extras are never read, so any Intent carrying this action triggers the
            // callback.
            listener.onCartoUpdatesInstalled();
        }
    }

}
