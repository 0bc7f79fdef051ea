/*
 * Receives authorization broadcasts and, while its weakly held listener is reachable, reads the
 * "navStatus" boolean extra, which defaults to false when absent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.AuthorizationIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class AuthorizationBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<AuthorizationListener> listener;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.listener.get() != null) {
            ((AuthorizationIntent)intent).getBooleanExtra("navStatus", false);
        }
    }

    /**
     * Protected; the superclass receives a null thread callback.
     */
    protected AuthorizationBroadcastReceiver() {
        super(null);
    }
}
