/*
 * Reads the "declarationType" extra from each DeclarationDisplayIntent while its weakly held
 * RouteListener is still reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DeclarationDisplayIntent;

import java.lang.ref.WeakReference;

public class DeclarationDisplayBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<RouteListener> listener;

    protected DeclarationDisplayBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RouteListener lis = listener.get();
        if(lis != null) {

            // The cast requires the delivered intent to be a DeclarationDisplayIntent; a plain
            // Intent carrying the same action would throw ClassCastException.
            DeclarationDisplayIntent inte = (DeclarationDisplayIntent)intent;
            //get info
            inte.getSerializableExtra("declarationType");
        }
    }
}
