/*
 * Receiver for 'NoGPSIntent' broadcasts, registered with the filter from createIntentFilter and
 * dispatched on MAIN_THREAD. It keeps its NoGpsListener only by weak reference. Its onReceive
 * reads that reference and does nothing further.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class NoGPSBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new  IntentFilter("NoGPSIntent");
    }

    /**
     * Weak, so the receiver never extends the listener's lifetime.
     */
    private WeakReference<NoGpsListener> listenerRef;

    public NoGPSBroadcastReceiver(NoGpsListener listener) {
        super(ThreadCallback.MAIN_THREAD);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and context are not read here.
        listenerRef.get();
    }

}
