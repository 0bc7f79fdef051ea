/*
 * Translates broadcasts with the action "PagerIntent" into showPage calls on a PagerListener,
 * passing the Page stored in the serializable "page" extra. The listener is weakly referenced, so
 * once it has been collected, broadcasts are silently ignored.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.PagerIntent;
import com.fenlerix.android.ui.intent.PagerIntent.Page;

import java.lang.ref.WeakReference;

public class PagerBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<PagerListener> listenerRef;

    public static IntentFilter createFilter() {
        return new IntentFilter("PagerIntent");
    }

    public PagerBroadcastReceiver(ThreadCallback mode, PagerListener listener) {
        super(mode);
        // The caller must keep its own strong reference to the listener, or delivery stops once
        // the listener is collected.
        listenerRef = new WeakReference<PagerListener>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PagerListener listener = listenerRef.get();
        if (null != listener) {
            // A missing page extra reaches showPage as null.
            listener.showPage((PagerIntent.Page) ((PagerIntent) intent).getSerializableExtra("page"));
        }
    }
}
