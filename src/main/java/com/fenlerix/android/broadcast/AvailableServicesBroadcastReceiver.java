/*
 * Receiver that, while its weakly held AvailableServicesListener is still reachable, treats each
 * incoming intent as an AvailableServicesIntent and reads its "AvailableService" extra.
 */
package com.fenlerix.android.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.intent.AvailableServicesIntent;

import java.lang.ref.WeakReference;

/**
 * A CustomBroadcastReceiver for AvailableService.
 */
public class AvailableServicesBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Weak, so this receiver never keeps the listener alive; once the listener is collected, get()
     * returns null and onReceive does nothing.
     */
    private WeakReference<AvailableServicesListener> listenerRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        AvailableServicesListener listener = listenerRef.get();
        if (listener != null) {
            AvailableServicesIntent intentCasted = (AvailableServicesIntent) intent;
            intentCasted.getSerializableExtra("AvailableService");
        }
    }

    protected AvailableServicesBroadcastReceiver() {
        super(null);
    }

}
