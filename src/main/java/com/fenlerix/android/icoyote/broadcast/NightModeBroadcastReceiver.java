/*
 * Delivers night-mode changes to a weakly held listener. After registration with the filter from
 * getIntentFilter, each intent's NightMode extra is cast and passed to onNightModeChanged. If the
 * listener has been collected, the intent is ignored.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.intent.NightModeIntent;

import java.lang.ref.WeakReference;

public class NightModeBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<NightModeListener> listener;

    public NightModeBroadcastReceiver(NightModeListener listener) {
        // Chains to the private constructor to give the superclass MAIN_THREAD, then wraps the
        // listener in a weak reference.
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }


    private NightModeBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback) {
        super(threadCallback);
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("NightModeIntent");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NightModeListener localListener = listener.get();

        if (localListener != null) {
            NightModeIntent nightModeIntent = (NightModeIntent) intent;
            // A missing NightMode extra reaches the listener as null.
            NightModeIntent.NightMode state = (NightModeIntent.NightMode) nightModeIntent.getSerializableExtra("NightMode");
            localListener.onNightModeChanged(state);
        }
    }
}
