/*
 * Receives scout-status broadcasts and reads count, quality and distance as integers from a
 * ScoutStatusIntent. This happens only while the weakly held listener remains reachable. The
 * protected constructor passes null to the superclass.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.ScoutStatusIntent;

import java.lang.ref.WeakReference;

public class ScoutStatusBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ScoutStatusListener> listenerRef;

    protected ScoutStatusBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ScoutStatusListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // A missing key yields -1 for each of these three values.
        int count = ((ScoutStatusIntent) intent).getIntExtra("count", -1);
        int quality = ((ScoutStatusIntent) intent).getIntExtra("quality", -1);
        int distance = ((ScoutStatusIntent) intent).getIntExtra("distance", -1);
    }

}
