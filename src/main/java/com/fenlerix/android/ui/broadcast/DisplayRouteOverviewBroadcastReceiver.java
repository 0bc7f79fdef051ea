/*
 * Forwards the width and height scale factors from each DisplayRouteOverviewIntent to a weakly
 * held PositionListener via onPosition, always constructing with ThreadCallback.MAIN_THREAD.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DisplayRouteOverviewIntent;

import java.lang.ref.WeakReference;

public class DisplayRouteOverviewBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<PositionListener> listener;

    /**
     * Matches only the "RouteOverviewIntent" action; a sender must broadcast under exactly that
     * string for onReceive to run.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("RouteOverviewIntent");
        return filter;
    }

    public DisplayRouteOverviewBroadcastReceiver(PositionListener listener) {
        super(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PositionListener lis = this.listener.get();
        if(lis != null) {
            DisplayRouteOverviewIntent inte = (DisplayRouteOverviewIntent) intent;
            // Each factor defaults to 1.0f when absent, so a broadcast with neither extra calls
            // onPosition(1, 1).
            float scaleWidth = inte.getFloatExtra("scaleWidth", 1);
            float scaleHeight  = inte.getFloatExtra("scaleHeight", 1);
            lis.onPosition(scaleWidth, scaleHeight);
        }
    }

}
