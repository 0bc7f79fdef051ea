/*
 * Builds an intent with action "CapptainIntent" that carries one CapptainAction value. The values
 * cover risk zone, declaration and perturbation steps.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class CapptainIntent extends Intent {
    public CapptainIntent(CapptainAction action) {
        super("CapptainIntent");
        // The enum goes in as a Serializable extra under "capptain", so a receiver reads it back
        // with getSerializableExtra and a cast.
        putExtra("capptain", action);
    }

    public enum CapptainAction {
        SHOW_CONFIRM_RISK_ZONE_SCREEN,
        HIDE_CONFIRM_RISK_ZONE_SCREEN,
		CONFIRM_RISK_ZONE,
        DECLARE_DECLARATION,
        CANCEL_DECLARATION,
        SHOW_PERTURBATIONS_SCREEN,
        HIDE_PERTURBATIONS_SCREEN,
        DECLARE_PERTURBATION,
		ACKNOWLEDGMENT_PERTURBATION,
        CANCEL_PERTURBATION
    }
}
