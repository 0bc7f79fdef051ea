package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

/**
 * Carries the chosen night mode in the Serializable extra "NightMode".
 */
public class NightModeIntent extends Intent {

    public enum NightMode {
        Automatic,
        ManualActivated,
        ManualDesactivated
    }

    public NightModeIntent(final NightMode mode) {
        super("NightModeIntent");
        // Serializable enum; read with getSerializableExtra and a cast.
        putExtra("NightMode", mode);
    }
}
