/*
 * Passes the state carried by each CoyoteStateIntent to a weakly held StateListener, doing nothing
 * once the listener has been collected.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CoyoteStateBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<StateListener> coyoteStateListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("CoyoteStateIntent");
    }

    /**
     * Without an explicit ThreadCallback this constructor uses SERVICE_THREAD, whereas
     * GpsStateBroadcastReceiver and DatabaseLoadedBroadcastReceiver default to MAIN_THREAD.
     */
    public CoyoteStateBroadcastReceiver(StateListener listener) {
        super(ThreadCallback.SERVICE_THREAD);
        this.coyoteStateListener = new WeakReference<>(listener);
    }

    /**
     * Here the listener comes first and the ThreadCallback second, the reverse order of
     * GpsStateBroadcastReceiver's two-argument constructor.
     */
    public CoyoteStateBroadcastReceiver(StateListener listener, ThreadCallback threadCallback) {
        super(threadCallback);
        this.coyoteStateListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StateListener listener = this.coyoteStateListener.get();
        if (listener != null) {
            // The intent must be a CoyoteStateIntent, or the cast throws ClassCastException.
            listener.onStateChanged(((CoyoteStateIntent) intent).getState());
        }
    }
}
