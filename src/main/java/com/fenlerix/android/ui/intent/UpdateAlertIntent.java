package com.fenlerix.android.ui.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class UpdateAlertIntent extends Intent {

    /**
     * Builds alert specific action name
     *
     * @param alert The alert
     * @return Alert specific action name
     */
    public static String buildActionName(AlertModelOld alert) {
        // Appends the unique id to the prefix, so each alert gets its own action and receivers can
        // listen for one alert only. A null alert throws here.
        return "UpdateAlertIntent" + alert.getUniqueId();
    }

    /**
     * Constructor
     *
     * @param alert The alert
     */
    public UpdateAlertIntent(AlertModelOld alert) {
        // The action string is built from the alert before the alert itself is put as the "alert"
        // extra.
        super(buildActionName(alert));
        putExtra("alert", alert);
    }
}
