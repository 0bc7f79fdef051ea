/*
 * Base for the package's receivers: each instance fixes a ThreadCallback, possibly null, when it
 * is constructed.
 */
package com.fenlerix.android.broadcast;

import android.content.BroadcastReceiver;

import com.fenlerix.android.app.CustomLocalBroadcastManager;

public abstract class CustomBroadcastReceiver extends BroadcastReceiver {
    private final CustomLocalBroadcastManager.ThreadCallback callback;

    /**
     * @param callback may be null
     */
    public CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback callback) {
        this.callback = callback;
    }

    /**
     * Final, so subclasses cannot report any callback other than the one given to the constructor.
     */
    public final CustomLocalBroadcastManager.ThreadCallback getCallback() {
        return callback;
    }
}
