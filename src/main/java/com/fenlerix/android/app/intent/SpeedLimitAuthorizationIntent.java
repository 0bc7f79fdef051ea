/*
 * Carries a speed limit authorization model in the "model" extra under the fixed action
 * "SpeedLimitAuthorizationIntent" for receivers that act on it.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.speedLimit.SpeedLimitAuthorizationModel;

public class SpeedLimitAuthorizationIntent extends Intent {

    public SpeedLimitAuthorizationIntent(SpeedLimitAuthorizationModel speedLimitAuthorizationModel) {
        super("SpeedLimitAuthorizationIntent");
        putExtra("model", speedLimitAuthorizationModel);
    }// end constructor

}// end class
