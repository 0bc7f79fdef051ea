/*
 * Sets the boolean "mute" extra on action "GeneralMuteIntent". AlertMuteIntent uses the same key,
 * so only the action tells them apart.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class GeneralMuteIntent extends Intent {
    public GeneralMuteIntent(boolean mute) {
        super("GeneralMuteIntent");
        putExtra("mute", mute);
    }
}
