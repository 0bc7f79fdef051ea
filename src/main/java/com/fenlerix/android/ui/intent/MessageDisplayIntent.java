package com.fenlerix.android.ui.intent;

import android.content.Intent;

/**
 * Holds no constructor or extras of its own; only the SHOW and HIDE actions are defined here.
 */
public class MessageDisplayIntent extends Intent {

    // Enum des actions sur la Popup de message
    public enum MessageDisplayAction {
        SHOW,
        HIDE
    }
}
