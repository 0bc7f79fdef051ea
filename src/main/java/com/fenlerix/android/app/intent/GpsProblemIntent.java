/*
 * Signals a GPS problem with a fixed action and an "action" extra that is always true.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class GpsProblemIntent extends Intent {

    public GpsProblemIntent() {
        super("GpsProblemIntent");
        putExtra("action", true);
    }
}
