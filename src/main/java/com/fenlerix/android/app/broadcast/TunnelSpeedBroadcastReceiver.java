/*
 * Receiver for 'TunnelSpeedIntent' broadcasts that runs on a thread the caller chooses and holds a
 * TunnelSpeedListener weakly. When the listener is alive, it casts the intent to TunnelSpeedIntent
 * and reads its double speed extra, which defaults to 0 when absent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.TunnelSpeedIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class TunnelSpeedBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("TunnelSpeedIntent");
    }

    /**
     * Weak, so this receiver does not keep the listener alive.
     */
    private WeakReference<TunnelSpeedListener> listenerRef;

    public TunnelSpeedBroadcastReceiver(ThreadCallback threadCallback, TunnelSpeedListener listener) {
        super(threadCallback);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TunnelSpeedListener listener = listenerRef.get();
        // If the listener was collected, the intent is neither cast nor read; otherwise a
        // non-TunnelSpeedIntent object would throw ClassCastException.
        if (listener != null) {
            ((TunnelSpeedIntent) intent).getDoubleExtra("speed", 0);
        }
    }

}
