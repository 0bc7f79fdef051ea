/*
 * Logs telephony events at debug level for the network monitor; each override first passes the
 * event to PhoneStateListener's own handler and changes no state here.
 */
package com.vellavex.navigation.platform.android;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.priretia.javax.microedition.util.Log;

final class NetworkPhoneStateListener extends PhoneStateListener {

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// The incoming number is written to the log along with the call state whenever
		// network-monitor debug logging is on.
		super.onCallStateChanged(state, incomingNumber);
		if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "onCallStateChanged(): state=" + state + ", incomingNumber=" + incomingNumber );
	}

	@Override
	public final void onDataActivity(int direction) {
		super.onDataActivity(direction);
		if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "onDataActivity(): " + direction );
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "onServiceStateChanged(): serviceState=" + serviceState );
	}

	/**
	 * Signal strength events arrive only if LISTEN_SIGNAL_STRENGTH is in the listen mask, and the
	 * mask NetworkMonitor registers does not include it.
	 */
	@Override
	public final void onSignalStrengthChanged(int asu) {	
		super.onSignalStrengthChanged(asu);
		if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "onSignalStrengthChanged(): asu=" + asu );
	}

	@Override
	public final void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) {
			String dataConnectionStateString = "<unknown>"; // encode as string for convenience		
			// The name is built only when debug logging is enabled; codes 0 to 3 map to the four
			// states and any other code logs as <unknown>.
			switch (state) {
			case 0: dataConnectionStateString = "DATA_DISCONNECTED"; break;
			case 1: dataConnectionStateString = "DATA_CONNECTING";break;
			case 2: dataConnectionStateString = "DATA_CONNECTED";break;
			case 3: dataConnectionStateString = "DATA_SUSPENDED";break;
			}
			Log.debug( Log.NETWORK_MONITOR, "onDataConnectionStateChanged> state=" + dataConnectionStateString );
		}
	}
}
