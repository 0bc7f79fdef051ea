/*
 * Names the show and hide action strings for the alert popup, and reads back an alert stored under
 * the "alert" extra.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

import com.fenlerix.android.alert.AlertModelOld;

public class AlertDisplayIntent extends Intent {

    /**
     * Enum d'action sur la Popup d'alerte
     */
    public enum AlertDisplayAction {
        SHOW("showAlert"),
        HIDE("hideAlert");

        private final String action;

        AlertDisplayAction(String action) {
            this.action = action;
        }

        public final String getName() {
            return this.action;
        }
    }

    /**
     * Casts the serializable "alert" extra. It returns null when the extra is absent and throws
     * ClassCastException if the extra holds another type.
     */
    public final AlertModelOld getAlert() {
        return (AlertModelOld) this.getSerializableExtra("alert");
    }
}
