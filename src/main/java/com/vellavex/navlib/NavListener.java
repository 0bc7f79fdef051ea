/*
 * Callback contract that NavController implements and passes to NavBridge for camera,
 * vehicle-touch and maneuver-icon events.
 */
package com.vellavex.navlib;

import android.graphics.Bitmap;

public interface NavListener {
	public void onNavigationCameraActive(boolean active);
	public void onVehicleClicked();
	public void onVehicleLongPressed();
	public void onManeuverIconGenerated(int iconId, Bitmap foreground, Bitmap background);
	

}
