/*
 * Relays broadcasts with the action "TunnelModeIntent" to a TunnelModeListener as one boolean, the
 * intent's "serviceUpdate" extra. The ThreadCallback given to the constructor is passed straight
 * to CustomBroadcastReceiver. The listener is referenced weakly, so delivery ends once the
 * listener has been collected.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.TunnelModeIntent;

import java.lang.ref.WeakReference;

public class TunnelModeBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<TunnelModeListener> listenerRef;

    public static IntentFilter createFilter() {
        return new IntentFilter("TunnelModeIntent");
    }

    public TunnelModeBroadcastReceiver(ThreadCallback tunnelModeAction, TunnelModeListener listener) {
        super(tunnelModeAction);

        listenerRef = new WeakReference<TunnelModeListener>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final TunnelModeListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // A missing serviceUpdate extra is reported as false, and the value arrives in the
        // listener's menuVisible parameter.
        listener.onServiceUpdate(((TunnelModeIntent) intent).getBooleanExtra("serviceUpdate", false));
    }
}
