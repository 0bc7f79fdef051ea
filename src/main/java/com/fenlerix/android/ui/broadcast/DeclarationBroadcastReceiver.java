/*
 * Reads the POI type and direction from each DeclarationIntent while its weakly held PoiListener
 * is reachable.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DeclarationIntent;

import java.lang.ref.WeakReference;

public class DeclarationBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<PoiListener> listener;

    protected DeclarationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PoiListener lis = listener.get();
        if(lis != null) {

            // The cast requires a DeclarationIntent. A missing "poiType" extra reads as 225, and a
            // missing "direction" extra reads as null.
            DeclarationIntent inte = (DeclarationIntent)intent;
            //get info
            inte.getIntExtra("poiType", 225);
            inte.getSerializableExtra("direction");
        }
    }
}
