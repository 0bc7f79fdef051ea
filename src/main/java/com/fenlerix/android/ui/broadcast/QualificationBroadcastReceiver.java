/*
 * Receives qualification broadcasts and reads an alert id, a POI type and an acknowledgement flag
 * from a QualificationIntent. The values are read only while the weakly held listener is still
 * reachable. Its only constructor is protected and passes null to the superclass.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.QualificationIntent;

import java.lang.ref.WeakReference;

public class QualificationBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<QualificationListener> listenerRef;

    protected QualificationBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final QualificationListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        // When a key is missing, the fallbacks are -1 for alertId, 110 for poiType and false for
        // showAck.
        int alertId = ((QualificationIntent) intent).getIntExtra("alertId", -1);
        int poiType = ((QualificationIntent) intent).getIntExtra("poiType", 110);
        boolean showAck = ((QualificationIntent) intent).getBooleanExtra("showAck", false);
    }
}
