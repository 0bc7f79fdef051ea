/*
 * Callbacks through which a network monitor reports each changed value: connection status, signal
 * strength, byte counters, session count, operator code and network type with its generation
 * label.
 */
package com.fenlerix.android.monitoring;

import com.fenlerix.monitoring.Network.NetworkStatus;

public interface NetworkMonitorListener
{
    public void onStatusChanged(NetworkStatus status);

	public void onSignalStrengthChanged(int signalStrength);

	public void onRxBytesChanged(int rxBytes);

	public void onTxBytesChanged(int txBytes);

	public void onSessionCountChanged(int sessionCount);
	
	public void onOperatorChanged(String operatorNumeric);

	public void onNetworkTypeChanged(int networkType, String networkGeneration);
}
