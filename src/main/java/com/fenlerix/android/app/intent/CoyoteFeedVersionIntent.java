/*
 * Intent with no action and no extras, built by the default Intent constructor.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class CoyoteFeedVersionIntent extends Intent {
    public CoyoteFeedVersionIntent() {
        super();
    }
}
