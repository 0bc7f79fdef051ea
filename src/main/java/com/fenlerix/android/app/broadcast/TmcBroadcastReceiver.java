/*
 * Handles TMC broadcasts by reading a TmcListener from a weak reference. If the listener is still
 * reachable, it casts the intent to TmcIntent and reads its tmcCode serializable extra.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.TmcIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class TmcBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Weak, so the listener can be garbage-collected while registered here.
     */
    private WeakReference<TmcListener> listenerRef;

    protected TmcBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TmcListener listener = listenerRef.get();
        if(listener != null) {
            // The cast requires a TmcIntent instance; any other Intent class throws
            // ClassCastException.
            TmcIntent tmcIntent = (TmcIntent) intent;
            tmcIntent.getSerializableExtra("tmcCode");
        }
    }
}
