/*
 * Sends an int count as the "liveCount" extra of an intent with action "LiveZonesCountIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class LiveZonesCountIntent extends Intent {
    public LiveZonesCountIntent(int count) {
        super("LiveZonesCountIntent");
        putExtra("liveCount", count);
    }
}
