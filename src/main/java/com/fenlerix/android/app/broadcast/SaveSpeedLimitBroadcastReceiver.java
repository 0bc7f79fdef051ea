/*
 * One receiver handles two actions, 'SaveSpeedLimitIntent' and 'ResetSpeedLimitIntent', both added
 * to the filter built by createIntentFilter. Dispatch runs on SERVICE_THREAD, with a
 * SpeedLimitResetListener held weakly. A save broadcast has its speed and loc extras read from a
 * SaveSpeedLimitIntent, and a reset broadcast calls onSpeedLimitReset.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.SaveSpeedLimitIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SaveSpeedLimitBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // A filter with several actions matches an intent whose action equals any one of them, so
        // both kinds reach the same onReceive.
        intentFilter.addAction("SaveSpeedLimitIntent");
        intentFilter.addAction("ResetSpeedLimitIntent");
        return intentFilter;
    }

    private WeakReference<SpeedLimitResetListener> listenerRef;

    public SaveSpeedLimitBroadcastReceiver(SpeedLimitResetListener listener) {
        super(ThreadCallback.SERVICE_THREAD);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpeedLimitResetListener listener = listenerRef.get();
        // When the listener has been collected, neither action is processed, including the save
        // branch that does not call it.
        if (listener != null) {
            // getAction() is dereferenced directly, so an intent with a null action throws
            // NullPointerException; only this branch casts, so reset intents may be plain Intent
            // objects.
            if (intent.getAction().equals("SaveSpeedLimitIntent")) {
                SaveSpeedLimitIntent saveSpeedLimitIntent = (SaveSpeedLimitIntent) intent;
                // A missing speed extra yields the default 0.
                saveSpeedLimitIntent.getIntExtra("speed", 0);
                saveSpeedLimitIntent.getSerializableExtra("loc");
            } else if (intent.getAction().equals("ResetSpeedLimitIntent")) {
                // Any other action would fall through both branches, but the filter admits only
                // these two.
                listener.onSpeedLimitReset();
            }
        }
    }

}
