/*
 * Signals a weakly held EventListener each time a CoyoteServerMessageBoxAckIntent arrives, without
 * passing any data to it.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxAckIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public final class CoyoteServerMessageBoxAckBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<EventListener> messageBoxAckListener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("CoyoteServerMessageBoxAckIntent");
    }

    /**
     * Always uses SERVICE_THREAD as the ThreadCallback; no constructor accepts another one.
     */
    public CoyoteServerMessageBoxAckBroadcastReceiver(EventListener listener) {
        super(ThreadCallback.SERVICE_THREAD);
        this.messageBoxAckListener = new WeakReference<>(listener);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The cast comes before the listener check, so an intent of another type throws
        // ClassCastException even after the listener has been collected.
        CoyoteServerMessageBoxAckIntent coyoteServerMessageBoxAckIntent = (CoyoteServerMessageBoxAckIntent) intent;
        EventListener listener = this.messageBoxAckListener.get();
        if (listener != null) {
            // The ack extra is read with a default of -1 when absent.
            coyoteServerMessageBoxAckIntent.getIntExtra("ack", -1);
            listener.onTriggered();
        }
    }
}
