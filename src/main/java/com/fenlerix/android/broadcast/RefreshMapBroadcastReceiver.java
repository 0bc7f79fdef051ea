/*
 * Receiver that, while its weakly held RefreshMapListener is still reachable, treats each incoming
 * intent as a RefreshMapIntent and reads its "CircleEnabled" extra.
 */
package com.fenlerix.android.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.intent.RefreshMapIntent;

import java.lang.ref.WeakReference;

/**
 * A CustomBroadcastReceiver for RefreshMap.
 */
public class RefreshMapBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<RefreshMapListener> listenerRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        RefreshMapListener listener = listenerRef.get();
        if (listener != null) {
            // The cast throws ClassCastException if any other Intent class is delivered.
            RefreshMapIntent intentCasted = (RefreshMapIntent) intent;
            intentCasted.getSerializableExtra("CircleEnabled");
        }
    }

    protected RefreshMapBroadcastReceiver() {
        super(null);
    }

}
