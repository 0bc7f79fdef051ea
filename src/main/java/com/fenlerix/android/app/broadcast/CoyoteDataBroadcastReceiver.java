/*
 * Receives ServiceUpdateIntent broadcasts and, while the weakly held CoyoteDataListener is
 * reachable, reads the serviceUpdate int extra (default 0) and the serviceTime long extra (default
 * 0) from them.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.ServiceUpdateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CoyoteDataBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<CoyoteDataListener> coyoteDataListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        CoyoteDataListener listener = this.coyoteDataListener.get();
        if (listener != null) {
            ServiceUpdateIntent serviceUpdateIntent = (ServiceUpdateIntent) intent;
            serviceUpdateIntent.getIntExtra("serviceUpdate", 0);
            serviceUpdateIntent.getLongExtra("serviceTime", 0L);
        }
    }

    /**
     * Protected; hands a null ThreadCallback to the base class.
     */
    protected CoyoteDataBroadcastReceiver() {
        super(null);
    }
}
