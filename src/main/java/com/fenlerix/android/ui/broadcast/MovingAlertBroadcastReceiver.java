/*
 * Receives moving-alert broadcasts and reads the MovingAlertState extra from a MovingAlertIntent,
 * substituting UNKNOW when the extra is absent. The extra is read only while the weakly referenced
 * listener is still reachable. Its only constructor is protected and passes null to
 * CustomBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.MovingAlertIntent;
import com.fenlerix.android.ui.intent.MovingAlertIntent.MovingAlertState;

import java.lang.ref.WeakReference;

public class MovingAlertBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<MovingAlertListener> listenerRef;

    protected MovingAlertBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final MovingAlertListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }
        // The cast assumes a MovingAlertIntent, and a missing extra yields null.
        MovingAlertIntent.MovingAlertState state = (MovingAlertIntent.MovingAlertState) ((MovingAlertIntent) intent).getSerializableExtra("MovingAlertState");
        if (state == null) {
            state = MovingAlertIntent.MovingAlertState.UNKNOW;
        }
    }

}
