/*
 * Sends a speed limit value and its type as two int extras under the fixed action
 * "SpeedLimitIntent".
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class SpeedLimitIntent extends Intent {

    public SpeedLimitIntent(int speedLimit,int type) {
        super("SpeedLimitIntent");
        putExtra("speedLimit",speedLimit);
        putExtra("type",type);
    }
}
