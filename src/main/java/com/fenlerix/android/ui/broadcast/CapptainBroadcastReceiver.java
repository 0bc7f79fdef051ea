/*
 * Delivers the CapptainAction carried by each CapptainIntent to a weakly held
 * CapptainActionListener. The constructor passes its thread callback to CustomBroadcastReceiver,
 * and createIntentFilter supplies the matching "CapptainIntent" action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.CapptainIntent;

import java.lang.ref.WeakReference;

public class CapptainBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<CapptainActionListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CapptainIntent");
        return filter;
    }

    public CapptainBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, CapptainActionListener listener) {
        super(threadCallback);
        // The weak reference lets the listener be collected while this receiver is still
        // registered; after that, onReceive ignores broadcasts.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CapptainActionListener lis = this.listener.get();
        if(lis != null) {
            CapptainIntent inte = (CapptainIntent) intent;
            // The "capptain" extra is cast to CapptainAction; if the extra is absent, null reaches
            // the listener.
            CapptainIntent.CapptainAction captain = (CapptainIntent.CapptainAction) inte.getSerializableExtra("capptain");
            lis.onCapptainAction(captain);
        }
    }

}
