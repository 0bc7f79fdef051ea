/*
 * Receives an acknowledgement-display broadcast and, while its weakly held AlertListener2 is still
 * reachable, treats the intent as an AcknowledgementDisplayIntent and reads its "action" extra.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.AcknowledgementDisplayIntent;

import java.lang.ref.WeakReference;

public class AcknowledgementDisplayBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Held weakly so this receiver never keeps the listener alive; once the listener is collected,
     * get() returns null and broadcasts are ignored.
     */
    private WeakReference<AlertListener2> listener;

    protected AcknowledgementDisplayBroadcastReceiver() {
        super(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertListener2 lis = listener.get();
        if(lis != null) {
            AcknowledgementDisplayIntent inte = (AcknowledgementDisplayIntent)intent;
            inte.getSerializableExtra("action");
            AcknowledgementDisplayIntent.AcknowledgementDisplayAction act = AcknowledgementDisplayIntent.AcknowledgementDisplayAction.SHOW;
        }
    }
}
