/*
 * Receives speed-limit declaration broadcasts and branches on the intent's action string,
 * comparing it with the names of the SHOW, HIDE and SEND actions. SHOW and SEND read a speedLimit
 * integer and HIDE reads nothing. Any other action falls through every branch. All of this runs
 * only while the weakly held listener is alive.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.SpeedLimitDeclarationIntent;
import com.fenlerix.android.ui.intent.SpeedLimitDeclarationIntent.SpeedLimitDeclarationAction;

import java.lang.ref.WeakReference;

public class SpeedLimitDeclarationBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<SpeedLimitDeclarationListener> listenerRef;

    protected SpeedLimitDeclarationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final SpeedLimitDeclarationListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        int speedLimit;
        // The comparison uses the enum's getName value, so the broadcast action must match that
        // string exactly.
        if (intent.getAction().equals(SpeedLimitDeclarationIntent.SpeedLimitDeclarationAction.SHOW.getName())) {
            // The value defaults to 0 when the speedLimit extra is missing, and the SEND branch
            // reads it the same way.
            speedLimit = ((SpeedLimitDeclarationIntent) intent).getIntExtra("speedLimit", 0);
        } else if (intent.getAction().equals(SpeedLimitDeclarationIntent.SpeedLimitDeclarationAction.HIDE.getName())) {
            // nothing to read on hide
        } else if (intent.getAction().equals(SpeedLimitDeclarationIntent.SpeedLimitDeclarationAction.SEND.getName())) {
            speedLimit = ((SpeedLimitDeclarationIntent) intent).getIntExtra("speedLimit", 0);
        }
    }

}
