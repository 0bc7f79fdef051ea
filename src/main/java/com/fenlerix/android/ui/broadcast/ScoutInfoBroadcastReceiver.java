/*
 * Receives scout-info broadcasts and reads five integer extras (front, right, left, radius and
 * quality) from a ScoutInfoIntent. Nothing is read unless the weakly referenced listener is still
 * alive. The protected constructor passes null to CustomBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.ScoutInfoIntent;

import java.lang.ref.WeakReference;

public class ScoutInfoBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ScoutInfoListener> listenerRef;

    protected ScoutInfoBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ScoutInfoListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // Each absent key yields -1, so -1 marks a value the sender did not provide.
        int front = ((ScoutInfoIntent) intent).getIntExtra("front", -1);
        int right = ((ScoutInfoIntent) intent).getIntExtra("right", -1);
        int left = ((ScoutInfoIntent) intent).getIntExtra("left", -1);
        int radius = ((ScoutInfoIntent) intent).getIntExtra("radius", -1);
        int quality = ((ScoutInfoIntent) intent).getIntExtra("quality", -1);
    }

}
