/*
 * Receives overspeed alert broadcasts; onReceive only dereferences its untyped weak listener and
 * reads nothing from the intent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class AlertOverspeedBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<Object> listener;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.listener.get();
    }

    /**
     * Protected; hands the superclass a null thread callback.
     */
    protected AlertOverspeedBroadcastReceiver() {
        super(null);
    }
}
