/*
 * Handles alert show and hide broadcasts by reading the alert from the AlertDisplayIntent while
 * the weakly held DisplayListener is reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AlertDisplayIntent;

import java.lang.ref.WeakReference;

public class AlertDisplayBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<DisplayListener> listener;

    protected AlertDisplayBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DisplayListener lis = listener.get();
        if(lis != null) {
            // Dispatch is by action string, which must equal the name of SHOW or HIDE; any other
            // action falls through both branches and does nothing.
            if(intent.getAction().equals(AlertDisplayIntent.AlertDisplayAction.SHOW.getName())) {
                //get alert
                ((AlertDisplayIntent)intent).getAlert();
            } else if(intent.getAction().equals(AlertDisplayIntent.AlertDisplayAction.HIDE.getName())) {
                ((AlertDisplayIntent)intent).getAlert();
            }
        }
    }
}
