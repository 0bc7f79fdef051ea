/*
 * Bridges PhoneStateListener callbacks into NetworkStatusMonitor, holding the monitor weakly so
 * the telephony registration does not keep it alive; each callback does nothing once the monitor
 * has been collected. Service-state changes drive both status and operator handling,
 * data-connection changes drive network-type updates, and signal changes drive signal strength.
 */
package com.fenlerix.android.monitoring;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

final class TelephonyStateListener extends PhoneStateListener
{
	private WeakReference<NetworkStatusMonitor> monitor;
	
	public TelephonyStateListener(NetworkStatusMonitor monitor)
	{
		this.monitor = new WeakReference<NetworkStatusMonitor>(monitor);
	}
	
	@Override
	public final void onServiceStateChanged(ServiceState state)
	{
		super.onServiceStateChanged(state);
        final NetworkStatusMonitor nsm = monitor.get();
        if (nsm != null)
        {
            nsm.handleServiceState(state);
            // Status is handled before the operator, so listeners see the new status first.
            nsm.handleOperatorChange(state);
        }
	}
	
	@Override
	public final void onDataConnectionStateChanged(int state, int networkType)
	{
		super.onDataConnectionStateChanged(state, networkType);
		if (state != -1)
		{
            final NetworkStatusMonitor nsm = monitor.get();
            if (nsm != null)
            {
            	// State -1 is filtered out above. Only DATA_CONNECTED passes the reported type on;
            	// every other state reports NETWORK_TYPE_UNKNOWN.
            	switch (state)
            	{
            	default: // Intentional fall-through
            	case TelephonyManager.DATA_UNKNOWN:
            		nsm.updateNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
            		break;

            	case TelephonyManager.DATA_CONNECTED:
            		nsm.updateNetworkType(networkType);
            		break;
            	}
            }
		}
	}
	
	@Override
	public final void onSignalStrengthsChanged(SignalStrength strength)
	{
		super.onSignalStrengthsChanged(strength);
        final NetworkStatusMonitor nsm = monitor.get();
        if (nsm != null)
        {
            nsm.handleSignalStrength(strength);
        }
	}
}
