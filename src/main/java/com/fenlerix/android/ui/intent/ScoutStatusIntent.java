/*
 * A marker intent subclass: its constructor sets no action and no extras.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class ScoutStatusIntent extends Intent {
    public ScoutStatusIntent() {
        super();
    }
}
