/*
 * Relays the "mute" flag of each GeneralMuteIntent to a weakly held BooleanListener through
 * onFlagChanged, with createIntentFilter matching the "GeneralMuteIntent" action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.GeneralMuteIntent;

import java.lang.ref.WeakReference;

public class GeneralMuteBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<BooleanListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("GeneralMuteIntent");
        return filter;
    }

    public GeneralMuteBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, BooleanListener listener) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    /**
     * This shortcut fixes the thread callback to ThreadCallback.MAIN_THREAD; the two-argument
     * constructor lets callers choose another.
     */
    public GeneralMuteBroadcastReceiver(BooleanListener listener) {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BooleanListener lis = this.listener.get();
        // The listener is fetched once into a local, so it cannot be collected between the null
        // check and the call.
        if(lis != null) {
            GeneralMuteIntent inte = (GeneralMuteIntent) intent;
            // A missing "mute" extra reads as false, so a bare broadcast calls
            // onFlagChanged(false).
            lis.onFlagChanged(inte.getBooleanExtra("mute", false));
        }
    }

}
