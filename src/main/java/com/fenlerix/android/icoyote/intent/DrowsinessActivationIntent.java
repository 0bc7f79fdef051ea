package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

/**
 * Carries the drowsiness warning state in the Serializable extra "DrowsinessActivation".
 */
public class DrowsinessActivationIntent extends Intent {

    public enum DrowsinessActivation {
        Activated,
        Desactivated
    }

    public DrowsinessActivationIntent(final DrowsinessActivation activation) {
        // The action is the class's simple name.
        super("DrowsinessActivationIntent");
        // Serializable enum; read with getSerializableExtra and a cast.
        putExtra("DrowsinessActivation", activation);
    }
}
