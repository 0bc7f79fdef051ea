/*
 * Defines the show, hide and send action strings for speed limit declaration as an enum. Each
 * constant's getName returns the action string paired with it.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class SpeedLimitDeclarationIntent extends Intent {
    public enum SpeedLimitDeclarationAction {
        SHOW("showSpeedLimitDeclaration"),
        HIDE("hideSpeedLimitDeclaration"),
        SEND("sendSpeedLimitDeclaration");

        private final String action;

        SpeedLimitDeclarationAction(String action) {
            this.action = action;
        }

        public final String getName() {
            return action;
        }
    }
}
