package com.fenlerix.android.intent;

import android.content.Intent;

/**
 * Asks for a map refresh; carries whether the circle is shown under the "CircleEnabled" extra.
 */
public class RefreshMapIntent extends Intent {

    public RefreshMapIntent(boolean circleEnabled) {
        super("RefreshMapIntent");
        // Readers must give getBooleanExtra a default for intents without it.
        putExtra("CircleEnabled", circleEnabled);
    }
}
