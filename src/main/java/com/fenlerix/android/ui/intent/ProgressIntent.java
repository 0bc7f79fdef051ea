/*
 * Reports an int "progress" extra plus long "done" and "total" counts on an intent with action
 * "ProgressIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class ProgressIntent extends Intent {
    public ProgressIntent(int progress, long done, long total) {
        super("ProgressIntent");
        putExtra("progress", progress);
        putExtra("done", done);
        putExtra("total", total);
    }
}
