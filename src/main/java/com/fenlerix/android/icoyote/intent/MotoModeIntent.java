package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

/**
 * Carries the motorcycle mode in the Serializable extra "MotoMode".
 */
public class MotoModeIntent extends Intent {

    public enum MotoMode {
        Activated,
        Desactivated
    }

    public MotoModeIntent(final MotoMode mode) {
        super("MotoModeIntent");
        // Serializable enum; read with getSerializableExtra and a cast.
        putExtra("MotoMode", mode);
    }
}
