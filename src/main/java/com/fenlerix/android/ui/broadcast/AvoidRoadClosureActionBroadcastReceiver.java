/*
 * Responds to avoid-road-closure action broadcasts by reading the "action" extra from an
 * AvoidRoadClosureActionIntent while its weakly held ServiceListener is reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AvoidRoadClosureActionIntent;

import java.lang.ref.WeakReference;

public class AvoidRoadClosureActionBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ServiceListener> listener;

    protected AvoidRoadClosureActionBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceListener lis = listener.get();
        // The null check skips the work once the listener has been garbage-collected, because the
        // reference to it is weak.
        if(lis != null) {
            ((AvoidRoadClosureActionIntent) intent).getSerializableExtra("action");
        }
    }
}
