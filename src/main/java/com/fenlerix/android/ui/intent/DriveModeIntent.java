/*
 * Carries a DrivingMode (undefined, driving or parking) as the "driveMode" extra of action
 * "DriveModeIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class DriveModeIntent extends Intent {

    public DriveModeIntent(DrivingMode mode) {
        super("DriveModeIntent");
        putExtra("driveMode", mode);
    }

    public enum DrivingMode {
        UNDEFINED,
        DRIVING,
        PARKING
    }

}
