/*
 * Handles alert-confirmation broadcasts by reading the alert, feedback and showAck extras from an
 * AlertConfirmationIntent, but only while the weakly held ConnectionListener is still reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AlertConfirmationIntent;

import java.lang.ref.WeakReference;

public class AlertConfirmationBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<ConnectionListener> listener;

    protected AlertConfirmationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionListener lis = listener.get();
        if(lis != null) {
            AlertConfirmationIntent inte = (AlertConfirmationIntent)intent;
            inte.getSerializableExtra("alert");
            // Absent extras fall back to defaults: feedback becomes 4 and showAck becomes false.
            inte.getIntExtra("feedback", 4);
            inte.getBooleanExtra("showAck", false);
        }
    }
}
