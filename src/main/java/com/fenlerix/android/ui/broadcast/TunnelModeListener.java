/*
 * Callback interface that takes one boolean through onServiceUpdate, sent by
 * TunnelModeBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

public interface TunnelModeListener {

    void onServiceUpdate(boolean menuVisible);
}
