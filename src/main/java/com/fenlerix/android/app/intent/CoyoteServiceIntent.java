/*
 * Uses a fixed intent action and stores the caller's action string in the "action" extra.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class CoyoteServiceIntent extends Intent {
    public CoyoteServiceIntent(String action) {
        super("CoyoteServiceIntent");
        putExtra("action",action);
    }
}
