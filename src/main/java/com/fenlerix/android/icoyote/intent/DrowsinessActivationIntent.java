package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

/**
 * Carries the new DrowsinessActivation under the "DrowsinessActivation" key.
 */
public class DrowsinessActivationIntent extends Intent {

    public enum DrowsinessActivation {
        Activated, Desactivated
    }

    public DrowsinessActivationIntent(final DrowsinessActivation mode) {
        super("DrowsinessActivationIntent");
        putExtra("DrowsinessActivation", mode);
    }
}
