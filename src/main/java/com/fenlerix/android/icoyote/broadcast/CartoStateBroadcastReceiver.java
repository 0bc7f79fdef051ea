/*
 * Forwards carto download-state broadcasts to one weakly held listener. Once registered with the
 * filter from getIntentFilter, each matching intent is unpacked into a download id, a CartoState
 * and an optional extra string, which are passed to onCartoState.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.downloader.CartoDownloader;
import com.fenlerix.android.icoyote.intent.CartoStateIntent;

import java.lang.ref.WeakReference;

/**
 * Listen to {@link CartoStateIntent} intents.
 */
public class CartoStateBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Weak reference: after the listener is collected, incoming intents are ignored.
     */
    private WeakReference<CartoStateListener> listener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("CartoStateIntent");
    }

    public CartoStateBroadcastReceiver(CartoStateListener listener) {
        // The public constructor fixes the thread choice passed to the superclass to MAIN_THREAD.
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, listener);
    }

    private CartoStateBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, CartoStateListener listener) {
        super(threadCallback);

        this.listener = new WeakReference<>(listener);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        CartoStateListener localListener = listener.get();

        if (localListener != null) {
            CartoStateIntent stateIntent = (CartoStateIntent) intent;

            // Missing extras arrive as -1 for the id and null for the state and extra, since
            // casting null succeeds.
            localListener.onCartoState(
                    stateIntent.getLongExtra("id", -1L),
                    (CartoDownloader.CartoState) stateIntent.getSerializableExtra("state"),
                    (String) stateIntent.getSerializableExtra("state.extra")
            );
        }
    }
}
