/*
 * Translates the GpsState carried by each GpsStateIntent into one of three PhaseListener callbacks
 * on a weakly held listener, with MAIN_THREAD as the default ThreadCallback.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.intent.GpsStateIntent.GpsState;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class GpsStateBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<PhaseListener> gpsStateListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("GpsStateIntent");
    }

    public GpsStateBroadcastReceiver(PhaseListener listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    /**
     * The ThreadCallback is handed to the base class before the listener is wrapped.
     */
    public GpsStateBroadcastReceiver(ThreadCallback threadCallback, PhaseListener listener) {
        super(threadCallback);
        this.gpsStateListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GpsState state;
        PhaseListener listener = this.gpsStateListener.get();
        if (listener != null) {
            // The gpsState extra must be present, since switching on a null enum value throws
            // NullPointerException.
            state = (GpsState) ((GpsStateIntent) intent).getSerializableExtra("gpsState");
            // LOST calls onBegin, FIX calls onSuspend and DISPLAY calls onFinish; for example a
            // FIX broadcast results in exactly one onSuspend call.
            switch (state) {
                case LOST:
                    listener.onBegin();
                    break;
                case FIX:
                    listener.onSuspend();
                    break;
                case DISPLAY:
                    listener.onFinish();
                    break;
                // Any other GpsState constant produces no callback.
                default:
                    break;
            }
        }
    }
}
