/*
 * Empty type referenced weakly by DrowsinessActivationBroadcastReceiver.
 */
package com.fenlerix.android.icoyote.broadcast;

public interface DrowsinessActivationListener {
}
