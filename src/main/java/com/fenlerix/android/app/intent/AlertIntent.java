/*
 * Builds intents that start or stop an alert. The action string comes from AlertAction and the
 * alert model travels as the "alert" extra, which getAlert reads back.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class AlertIntent extends Intent {

    /**
     * Enum de spécification d'une action.
     */
    public enum AlertAction {
        START("startAlert"),
        STOP("stopAlert");

        private final String action;

        AlertAction(String action) {
            this.action = action;
        }

        /**
         * Retour le nom de l'action.
         */
        public final String getName() {
            return action;
        }
    }

    public AlertIntent(AlertAction action, AlertModelOld alertModel) {
        // The intent's action is the enum's string, e.g. START gives "startAlert", so receivers
        // filter on that string.
        super(action.getName());
        putExtra("alert", alertModel);
    }

    public final AlertModelOld getAlert() {
        // Casts the stored extra back to the model and returns null when no "alert" extra is
        // present.
        return (AlertModelOld) getSerializableExtra("alert");
    }
}
