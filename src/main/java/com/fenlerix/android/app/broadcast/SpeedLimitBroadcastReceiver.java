/*
 * Forwards each 'SpeedLimitIntent' broadcast to a weakly held SpeedLimitListener2 as two ints,
 * speedLimit and type. Dispatch defaults to MAIN_THREAD unless a ThreadCallback is given.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.SpeedLimitIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SpeedLimitBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter("SpeedLimitIntent");
    }

    /**
     * Weak, so the listener can be collected while this receiver remains registered.
     */
    private WeakReference<SpeedLimitListener2> listenerRef;

    public SpeedLimitBroadcastReceiver(SpeedLimitListener2 listener) {
        // The one-argument form delegates with MAIN_THREAD.
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public SpeedLimitBroadcastReceiver(ThreadCallback threadCallback, SpeedLimitListener2 listener) {
        super(threadCallback);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpeedLimitListener2 listener = listenerRef.get();
        if (listener != null) {
            // Missing extras default to 0, so an intent with only type=2 reaches the listener as
            // onSpeedLimit(0, 2), which looks the same as a real speed limit of 0; the cast also
            // requires a SpeedLimitIntent object.
            listener.onSpeedLimit(((SpeedLimitIntent) intent).getIntExtra("speedLimit", 0), ((SpeedLimitIntent) intent).getIntExtra("type", 0));
        }
    }

}
