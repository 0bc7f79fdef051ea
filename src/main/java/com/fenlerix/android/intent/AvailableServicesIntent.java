package com.fenlerix.android.intent;

import android.content.Intent;

/**
 * Carries the AvailableServices enum constant under the "AvailableService" extra.
 */
public class AvailableServicesIntent extends Intent {

    public static enum AvailableServices {
        None
    }

    public AvailableServicesIntent(AvailableServices availableServices) {
        super("AvailableServicesIntent");
        // The extra key is singular, unlike the enum's name.
        putExtra("AvailableService", availableServices);
    }
}
