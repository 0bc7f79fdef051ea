/*
 * Pairs an alert with its MovingAlertState under separate extras, on an intent with action
 * "MovingAlertIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class MovingAlertIntent extends Intent {

    /**
     * Enum d'état d'alerte
     */
    public enum MovingAlertState {
        UNKNOW,
        STARTED,
        STOPPED
    }

    public MovingAlertIntent(MovingAlertState state, AlertModelOld alert) {
        super("MovingAlertIntent");

        // Uses the same "alert" key that AlertDisplayIntent.getAlert reads back.
        putExtra("alert", alert);
        putExtra("MovingAlertState", state);
    }
}
