/*
 * Carries a mute flag as the boolean "mute" extra of an intent with action "AlertMuteIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class AlertMuteIntent extends Intent {
    public AlertMuteIntent(boolean mute) {
        super("AlertMuteIntent");
        putExtra("mute", mute);
    }
}
