/*
 * Reads the target "page" and its "info" bundle from each DisplayViewIntent while its weakly held
 * NavigationListener is still reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DisplayViewIntent;

import java.lang.ref.WeakReference;

public class DisplayViewBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<NavigationListener> listener;

    protected DisplayViewBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NavigationListener lis = listener.get();
        // Both reads cast the intent to DisplayViewIntent, so any other Intent type reaching this
        // receiver throws ClassCastException.
        if(lis != null) {
            ((DisplayViewIntent) intent).getSerializableExtra("page");
            ((DisplayViewIntent) intent).getBundleExtra("info");
        }
    }
}
