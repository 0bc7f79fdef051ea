/*
 * Puts the serviceEnabled flag under the "serviceUpdate" extra of an intent with action
 * "TunnelModeIntent".
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class TunnelModeIntent extends Intent {
    public TunnelModeIntent(boolean serviceEnabled) {
        super("TunnelModeIntent");
        putExtra("serviceUpdate", serviceEnabled);
    }
}
