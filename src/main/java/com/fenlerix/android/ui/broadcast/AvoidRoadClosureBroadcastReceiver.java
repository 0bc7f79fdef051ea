/*
 * Reads the road name and distance strings from each AvoidRoadClosureIntent while its weakly held
 * SettingsListener2 is still reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AvoidRoadClosureIntent;

import java.lang.ref.WeakReference;

public class AvoidRoadClosureBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<SettingsListener2> listener;

    protected AvoidRoadClosureBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsListener2 lis = listener.get();
        // Both extras are read as strings, so a distance sent as a number would come back null
        // from getStringExtra.
        if(lis != null) {

            // road closure
            ((AvoidRoadClosureIntent) intent).getStringExtra("roadName");
            ((AvoidRoadClosureIntent) intent).getStringExtra("distance");
        }
    }
}
