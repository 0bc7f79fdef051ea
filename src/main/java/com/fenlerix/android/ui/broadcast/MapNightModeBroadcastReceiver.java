/*
 * Reads the "nightMode" flag from each MapNightModeIntent while its weakly held ScreenListener is
 * still reachable; a missing flag reads as false.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.MapNightModeIntent;

import java.lang.ref.WeakReference;

public class MapNightModeBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Held as a weak reference, so this receiver never keeps the listener alive; get() returns
     * null once the listener is collected.
     */
    private WeakReference<ScreenListener> listener;

    protected MapNightModeBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenListener lis = listener.get();
        if(lis != null) {
            ((MapNightModeIntent) intent).getBooleanExtra("nightMode", false);
        }
    }
}
