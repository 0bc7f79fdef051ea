/*
 * Receiver pinned to ThreadCallback.MAIN_THREAD: the public no-argument constructor delegates to
 * the private one, so no caller can choose a different callback.
 */
package com.fenlerix.android.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.CustomLocalBroadcastManager;

/**
 * A CustomBroadcastReceiver for TouchEvent.
 * This BroadcastReceiver is dispatched on the main thread.
 */
public class TouchEventBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Private, so the only callback ever passed upward is MAIN_THREAD.
     */
    private TouchEventBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback callback) {
        super(callback);
    }

    public TouchEventBroadcastReceiver() {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
