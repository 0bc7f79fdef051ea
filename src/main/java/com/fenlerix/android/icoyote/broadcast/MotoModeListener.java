/*
 * Callback for MotoModeBroadcastReceiver, which receives the new MotoMode or null.
 */
package com.fenlerix.android.icoyote.broadcast;

import com.fenlerix.android.icoyote.intent.MotoModeIntent;

public interface MotoModeListener {

    void onMotoModeChanged(MotoModeIntent.MotoMode newMotoModeLayout);
}
