/*
 * Receives CoyoteFeedVersionIntent broadcasts and, while the weakly held CoyoteFeedVersionListener
 * is still reachable, reads the feedVersion string extra from them.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.CoyoteFeedVersionIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CoyoteFeedVersionBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<CoyoteFeedVersionListener> feedVersionListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        CoyoteFeedVersionListener listener = this.feedVersionListener.get();
        if (listener != null) {
            ((CoyoteFeedVersionIntent) intent).getStringExtra("feedVersion");
        }
    }

    /**
     * Protected; passes null as the ThreadCallback to the base class, and the listener reference
     * is not set here.
     */
    protected CoyoteFeedVersionBroadcastReceiver() {
        super(null);
    }
}
