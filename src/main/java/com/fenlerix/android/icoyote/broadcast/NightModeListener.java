/*
 * Callback for NightModeBroadcastReceiver, which receives the new NightMode or null.
 */
package com.fenlerix.android.icoyote.broadcast;

import com.fenlerix.android.icoyote.intent.NightModeIntent;

public interface NightModeListener {

    void onNightModeChanged(NightModeIntent.NightMode newScreenLayout);
}
