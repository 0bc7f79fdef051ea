/*
 * Callback interface that delivers a DrivingMode value to implementers through onDrivingMode.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.DriveModeIntent.DrivingMode;

public interface DriveModeListener {

    void onDrivingMode(DrivingMode drivingMode);
}
