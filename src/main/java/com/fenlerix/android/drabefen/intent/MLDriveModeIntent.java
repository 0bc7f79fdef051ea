/*
 * Intent subclass that reads the drive-mode flag from the serializable extra "driveModeKey".
 */
package com.fenlerix.android.drabefen.intent;

import android.content.Intent;

public class MLDriveModeIntent extends Intent {

    public final boolean getDriveMode() {
        return (Boolean)getSerializableExtra("driveModeKey");
    }
}
