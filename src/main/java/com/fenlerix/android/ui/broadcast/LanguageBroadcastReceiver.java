/*
 * Broadcast receiver holding a weak reference to a listener of any type, created through a
 * protected constructor that passes a null thread callback to CustomBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class LanguageBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<Object> listener;

    protected LanguageBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.get();
    }
}
