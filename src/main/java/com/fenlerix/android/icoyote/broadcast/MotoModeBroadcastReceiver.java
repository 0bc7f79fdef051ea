/*
 * Delivers moto-mode changes to a weakly held listener. After registration with the filter from
 * getIntentFilter, each intent's MotoMode extra is cast and passed to onMotoModeChanged. If the
 * listener has been collected, the intent is ignored.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.intent.MotoModeIntent;

import java.lang.ref.WeakReference;

public class MotoModeBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<MotoModeListener> listener;

    /**
     * Chains to the private constructor to give the superclass MAIN_THREAD, then wraps the
     * listener in a weak reference.
     */
    public MotoModeBroadcastReceiver(MotoModeListener listener) {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }


    private MotoModeBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback) {
        super(threadCallback);
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("MotoModeIntent");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MotoModeListener localListener = listener.get();

        if (localListener != null) {
            MotoModeIntent motoModeIntent = (MotoModeIntent) intent;
            // A missing MotoMode extra reaches the listener as null.
            MotoModeIntent.MotoMode state = (MotoModeIntent.MotoMode) motoModeIntent.getSerializableExtra("MotoMode");
            localListener.onMotoModeChanged(state);
        }
    }
}
