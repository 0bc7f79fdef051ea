/*
 * Broadcast receiver that unpacks drive-mode intents and forwards the flag to one weakly held
 * DriveModeListener.
 */
package com.fenlerix.android.drabefen.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.drabefen.intent.MLDriveModeIntent;

import java.lang.ref.WeakReference;

public class MLDriveModeBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Held weakly so the receiver does not keep the listener alive; once the listener has been
     * collected, broadcasts are silently dropped.
     */
    private WeakReference<DriveModeListener> listener;

    public static IntentFilter createIntentFilter() {
        // Matches the action "MLDriveModeIntent", the class's simple name, so senders must
        // broadcast with exactly that action string.
        return new IntentFilter(MLDriveModeIntent.class.getSimpleName());
    }

    public MLDriveModeBroadcastReceiver(DriveModeListener listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public MLDriveModeBroadcastReceiver(ThreadCallback threadCallback, DriveModeListener listener) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DriveModeListener listener = this.listener.get();

        if (listener != null) {
            // Assumes every matching intent is an MLDriveModeIntent; a plain Intent sent with the
            // same action fails this cast.
            MLDriveModeIntent mlIntent = (MLDriveModeIntent)intent;
            listener.onDriveModeChanged(mlIntent.getDriveMode());
        }
    }
}
