/*
 * Requests a speed limit reset with a fixed action and no extras.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class ResetSpeedLimitIntent extends Intent {

    public ResetSpeedLimitIntent() {
        super("ResetSpeedLimitIntent");
    }

}// end class
