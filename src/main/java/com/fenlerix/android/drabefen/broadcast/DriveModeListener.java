/*
 * Callback contract for receiving a boolean flag whenever drive mode changes.
 */
package com.fenlerix.android.drabefen.broadcast;

public interface DriveModeListener {
    void onDriveModeChanged(boolean inDrive);
}
