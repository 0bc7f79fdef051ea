/*
 * Marker interface with no methods; RefreshMapBroadcastReceiver holds implementations only weakly.
 */
package com.fenlerix.android.broadcast;

public interface RefreshMapListener {

}
