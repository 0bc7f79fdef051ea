/*
 * Callback with no arguments, which InstallCartoUpdatesBroadcastReceiver calls once cartography
 * updates are installed.
 */
package com.fenlerix.android.app.broadcast;

public interface CartoUpdatesListener {

    void onCartoUpdatesInstalled();
}
