/*
 * Packs a CoyoteDisplayMode as a Serializable extra with action "DisplayModeIntent". The key is
 * that enum's qualified type name.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.display.CoyoteDisplayModel;

public class DisplayModeIntent extends Intent {
    public DisplayModeIntent(CoyoteDisplayModel.CoyoteDisplayMode mode) {
        super("DisplayModeIntent");
        putExtra("com.fenlerix.library.common.model.display.CoyoteDisplayModel.CoyoteDisplayMode", mode);
    }
}
