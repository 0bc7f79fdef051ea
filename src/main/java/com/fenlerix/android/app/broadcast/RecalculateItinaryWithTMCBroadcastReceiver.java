/*
 * Handles itinerary-recalculation broadcasts by reading a RecalculateTmcListener from a weak
 * reference. If the listener is still reachable, it casts the intent to
 * RecalculateItinaryWithTmcIntent and reads its tmcCode serializable extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.RecalculateItinaryWithTmcIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class RecalculateItinaryWithTMCBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Weak, so this receiver never keeps the listener from being garbage-collected.
     */
    private WeakReference<RecalculateTmcListener> listenerRef;

    protected RecalculateItinaryWithTMCBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RecalculateTmcListener listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a RecalculateItinaryWithTmcIntent instance; any other Intent class
            // throws ClassCastException.
            RecalculateItinaryWithTmcIntent tmcIntent = (RecalculateItinaryWithTmcIntent) intent;
            tmcIntent.getSerializableExtra("tmcCode");
        }
    }
}
