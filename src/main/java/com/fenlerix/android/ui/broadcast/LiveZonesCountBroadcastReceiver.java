/*
 * Notifies a weakly held ResetListener through onReset for each LiveZonesCountIntent received,
 * with createIntentFilter matching the "LiveZonesCountIntent" action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.LiveZonesCountIntent;

import java.lang.ref.WeakReference;

public class LiveZonesCountBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ResetListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("LiveZonesCountIntent");
        return filter;
    }

    /**
     * This is the only constructor, so every instance passes ThreadCallback.MAIN_THREAD to
     * CustomBroadcastReceiver.
     */
    public LiveZonesCountBroadcastReceiver(ResetListener listener) {
        super(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read once into a local, so it cannot be collected between the null check
        // and the onReset call.
        ResetListener final_lis = this.listener.get();
        if(final_lis != null) {
            LiveZonesCountIntent inte = (LiveZonesCountIntent) intent;
            // "liveCount" defaults to 0 when the extra is absent.
            int count = inte.getIntExtra("liveCount", 0);
            final_lis.onReset();
        }
    }

}
