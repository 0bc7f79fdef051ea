/*
 * Receives alert-list broadcasts and, while its weakly held listener is still reachable, reads the
 * "alert" serializable extra from the AlertListIntent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.AlertListIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class AlertListBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<AlertListListener> listener;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.listener.get() != null) {
            ((AlertListIntent)intent).getSerializableExtra("alert");
        }
    }

    /**
     * Protected; passes a null thread callback to the superclass.
     */
    protected AlertListBroadcastReceiver() {
        super(null);
    }
}
