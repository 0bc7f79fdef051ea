/*
 * On each drowsiness-activation intent, checks for a live weakly held listener and reads the
 * intent's DrowsinessActivation extra.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.intent.DrowsinessActivationIntent;

import java.lang.ref.WeakReference;

public class DrowsinessActivationBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<DrowsinessActivationListener> listener;

    /**
     * Protected, so only subclasses or same-package code can construct it; the superclass receives
     * a null thread callback.
     */
    protected DrowsinessActivationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener.get() != null) {
            DrowsinessActivationIntent drowsinessIntent = (DrowsinessActivationIntent) intent;
            drowsinessIntent.getSerializableExtra("DrowsinessActivation");
        }
    }
}
