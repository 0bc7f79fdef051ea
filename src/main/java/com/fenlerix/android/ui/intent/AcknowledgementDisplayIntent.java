package com.fenlerix.android.ui.intent;

import android.content.Intent;

/**
 * Holds no constructor or extras of its own; only the SHOW and HIDE actions are defined here.
 */
public class AcknowledgementDisplayIntent extends Intent {
    // Enum des actions sur la Popup d'acquittement
    public enum AcknowledgementDisplayAction {
        SHOW,
        HIDE
    }
}
