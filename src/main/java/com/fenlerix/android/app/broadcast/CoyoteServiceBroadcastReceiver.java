/*
 * Forwards the action string carried by each CoyoteServiceIntent to a weakly held NameListener
 * through onNameChanged.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.CoyoteServiceIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CoyoteServiceBroadcastReceiver extends CustomBroadcastReceiver {
    /**
     * Final, so the listener reference can not be replaced after construction.
     */
    private final WeakReference<NameListener> coyoteServiceListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("CoyoteServiceIntent");
    }

    /**
     * The only public constructor, so outside code always gets MAIN_THREAD as the ThreadCallback.
     */
    public CoyoteServiceBroadcastReceiver(NameListener listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    private CoyoteServiceBroadcastReceiver(ThreadCallback threadCallback, NameListener listener) {
        super(threadCallback);
        this.coyoteServiceListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NameListener listener = this.coyoteServiceListener.get();
        if (listener != null) {
            // The intent must be a CoyoteServiceIntent; if the action extra is missing,
            // getStringExtra returns null and the listener receives null.
            String action = ((CoyoteServiceIntent) intent).getStringExtra("action");
            listener.onNameChanged(action);
        }
    }
}
