package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class ActivityChangedIntent extends Intent {
    /**
     * The action string is the class name, so receivers must filter on that literal; the name is
     * in the "activityName" extra.
     */
    public ActivityChangedIntent(String activityName) {
        super("ActivityChangedIntent");
        putExtra("activityName", activityName);
    }
}
