/*
 * Relays the "mute" flag of each AlertMuteIntent to a weakly held ToggleListener. The constructor
 * hands its thread callback to CustomBroadcastReceiver, and createIntentFilter supplies the
 * matching action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AlertMuteIntent;

import java.lang.ref.WeakReference;

public class AlertMuteBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ToggleListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AlertMuteIntent");
        return filter;
    }

    /**
     * Arguments are callback first and listener second, the reverse of
     * ActivityChangedBroadcastReceiver's constructor.
     */
    public AlertMuteBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, ToggleListener listener) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ToggleListener lis = this.listener.get();
        if(lis != null) {
            AlertMuteIntent inte = (AlertMuteIntent) intent;
            // A missing "mute" extra reads as false and is passed on as onToggle(false).
            lis.onToggle(inte.getBooleanExtra("mute", false));
        }
    }

}
