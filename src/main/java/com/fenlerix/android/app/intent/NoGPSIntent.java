/*
 * Signals that no GPS is available, with a fixed action and no extras.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class NoGPSIntent extends Intent {

    public NoGPSIntent() {
        super("NoGPSIntent");
    }

}
