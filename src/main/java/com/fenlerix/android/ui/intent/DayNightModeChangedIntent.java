/*
 * Carries an int mode on an intent with action "DayNightModeChangedIntent", under a fully
 * qualified extra key.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class DayNightModeChangedIntent extends Intent {
    public DayNightModeChangedIntent(int mode) {
        super("DayNightModeChangedIntent");
        putExtra("com.lordevia.android.view.DayNightModeController.DayNightMode", mode);

    }
}
