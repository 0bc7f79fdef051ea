/*
 * Receiver that holds its observer weakly and whose thread callback is always MAIN_THREAD.
 */
package com.fenlerix.android.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.CustomLocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * A CustomBroadcastReceiver for DoubleClickAction.
 * This BroadcastReceiver is dispatched on the main thread.
 */
public class DoubleClickActionBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<Object> observerRef;

    /**
     * Private, so the only way to build one is the no-argument constructor below, which pins the
     * callback to MAIN_THREAD.
     */
    private DoubleClickActionBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback callback) {
        super(callback);
    }

    public DoubleClickActionBroadcastReceiver() {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        observerRef.get();
    }

}
