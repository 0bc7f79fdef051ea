/*
 * Tracks cellular and server connection state and reports each change to one weakly held listener.
 * start() registers with the application engine for server status and with the telephony service
 * through a TelephonyStateListener, which forwards service-state, data-connection and signal
 * events to the handle and update methods here; engine reports arrive through
 * onNetworkStatusChanged. Both paths feed setNetworkStatus, so the status and flag fields are
 * shared between telephony and engine callbacks. start() must run before stop() or any telephony
 * callback, since it assigns telephonyManager; sendStateTo replays the current snapshot to any
 * listener.
 */
package com.fenlerix.android.monitoring;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.model.NetworkStatusModel;
import com.fenlerix.monitoring.Network.NetworkStatus;

import java.lang.ref.WeakReference;

public final class NetworkStatusMonitor implements NetworkStatusListener
{
	private Context context;
	private TelephonyStateListener phoneStateListener;

	/**
	 * Held weakly so the monitor does not keep the listener alive; every notification checks get()
	 * for null and skips the call once the listener has been collected.
	 */
	private WeakReference<NetworkMonitorListener> listenerRef;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	
	/**
	 * Starts as MODEM_OFF until a service-state or engine callback moves it; setNetworkStatus is
	 * the only method that writes it.
	 */
	private NetworkStatus networkStatus = NetworkStatus.MODEM_OFF;
	private int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	
	/**
	 * Last TCP and server-responded flags reported by the engine; both true together map to
	 * COYOTE_CONNECTED.
	 */
	private boolean tcpConnected = false;
	private boolean serverResponded = false;

	/**
	 * Starting value before any signal callback; handleSignalStrength replaces it with the GSM
	 * strength or the CDMA dBm reading.
	 */
	private int signalStrength = 99;
	private String operatorNumeric = "";
	private int rxBytes = 0;
	private int txBytes = 0;
	private int sessionCount = 0;
	
	public NetworkStatusMonitor(Context context, NetworkMonitorListener listener)
	{
		// The application context is kept because start() and stop() cast it to CoyoteApplication;
		// any other application type makes those casts throw ClassCastException.
		this.context = context.getApplicationContext();
		listenerRef = new WeakReference<NetworkMonitorListener>(listener);
	}
	
	public final void start()
	{
		final CoyoteApplication coyoteApp = (CoyoteApplication)context;
		// Registers for the engine's onCurrentNetworkStatus and onNetworkStatusChanged callbacks;
		// stop() removes this registration.
		coyoteApp.getEngine().registerNetworkStatusListener(this);

		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		phoneStateListener = new TelephonyStateListener(this);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
				PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		// Seeds type and operator from current values so sendStateTo has data before the first
		// telephony callback.
		networkType = telephonyManager.getNetworkType();
		operatorNumeric = telephonyManager.getNetworkOperator();
	}

	/**
	 * Sends operator, status, signal and network type to the given listener, which need not be the
	 * registered one; byte and session counters are not included.
	 */
	public final void sendStateTo(NetworkMonitorListener listener)
	{
		listener.onOperatorChanged(operatorNumeric);
		listener.onStatusChanged(networkStatus);
		listener.onSignalStrengthChanged(signalStrength);
		listener.onNetworkTypeChanged(networkType, getNetworkGeneration(networkType));
	}

	public final void stop()
	{
		// Requires start() to have run, because telephonyManager is only assigned there.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		phoneStateListener = null;
		
		((CoyoteApplication)context).getEngine().unregisterNetworkStatusListener(this);
	}
	
	public final void updateNetworkType(int networkType)
	{
		// Acts only on a change. Status is re-derived first; updateConnectionStatus reads the type
		// from TelephonyManager directly, not from this field.
		if (networkType != this.networkType)
		{
			updateConnectionStatus();
			this.networkType  = networkType;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onNetworkTypeChanged(networkType, getNetworkGeneration(networkType));
			}
		}
	}
	
	/**
	 * Maps a type to a label: NETWORK_TYPE_EDGE gives "2G", NETWORK_TYPE_LTE gives "3G", and
	 * NETWORK_TYPE_UNKNOWN or any type not listed falls to the default and gives "--".
	 */
	private static String getNetworkGeneration(int type)
	{
		switch (type)
		{
	        case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
	        case TelephonyManager.NETWORK_TYPE_HSPA: // 10
	        case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
	        case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
	        case TelephonyManager.NETWORK_TYPE_UMTS: // 3
	        case TelephonyManager.NETWORK_TYPE_LTE: // 13
	        case TelephonyManager.NETWORK_TYPE_IDEN: // 11
	        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
	        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
	        case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
	        case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
	    		return "3G";
	        case TelephonyManager.NETWORK_TYPE_EDGE: // 2
	        case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
	        case TelephonyManager.NETWORK_TYPE_GPRS: // 1
	        case TelephonyManager.NETWORK_TYPE_CDMA: // 4
	    		return "2G";
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN: // 0
	        default:
				break;
		}
		return "--";
	}
	
	public final void handleServiceState(ServiceState state)
	{
		int stateCode = state.getState();
		int simCode = telephonyManager.getSimState();
		
		// A SIM not in READY state yields ERROR whatever the service state; with a ready SIM, no
		// service gives MODEM_ON and in-service defers to the data and TCP check.
		if (simCode != TelephonyManager.SIM_STATE_READY)
		{
			setNetworkStatus(NetworkStatus.ERROR);
		}
		else
		{
			if ((simCode == TelephonyManager.SIM_STATE_READY) && (stateCode != ServiceState.STATE_IN_SERVICE))
			{
				setNetworkStatus(NetworkStatus.MODEM_ON);
			}
			else
			{
				updateConnectionStatus();
			}
		}
	}

	private void updateConnectionStatus()
	{
		// Data counts as connected only when the data state is DATA_CONNECTED and the current type
		// is known.
		boolean gprsConnected = (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) &&
				(telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN);
		
		// Without data the status drops to GSM_REGISTERED and the TCP flag is cleared, so a later
		// engine report of TCP connected registers as a change.
		if (!gprsConnected)
		{
			setNetworkStatus(NetworkStatus.GSM_REGISTERED);
			tcpConnected = false;
		}

		boolean coyoteConnected = serverResponded && tcpConnected;
		
		// With data: TCP plus a server response gives COYOTE_CONNECTED, TCP alone TCP_CONNECTED,
		// no TCP GPRS_REGISTERED.
		if (gprsConnected)
		{
			if (tcpConnected)
			{
				if (coyoteConnected)
				{
					setNetworkStatus(NetworkStatus.COYOTE_CONNECTED);
				}
				else
				{
					setNetworkStatus(NetworkStatus.TCP_CONNECTED);
				}
			}
			else
			{
				setNetworkStatus(NetworkStatus.GPRS_REGISTERED);
			}
		}
	}

	private void setNetworkStatus(NetworkStatus status)
	{
		// Notifies only when the value differs, so repeated callbacks carrying the same state stay
		// silent.
		if (!status.equals(networkStatus))
		{
			networkStatus = status;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onStatusChanged(networkStatus);
			}
		}
	}

	@Override
	public final void onCurrentNetworkStatus(NetworkStatusModel model)
	{
		// The engine's initial snapshot is processed exactly like a change.
		onNetworkStatusChanged(model);
	}
	
	@Override
	public final void onNetworkStatusChanged(NetworkStatusModel model)
	{
		boolean newIsTcpConnected = model.isTcpConnected();
		// Connecting picks COYOTE_CONNECTED or TCP_CONNECTED from the current server flag; a drop
		// falls back to GPRS_REGISTERED only from those two states, leaving for example MODEM_ON
		// untouched.
		if (tcpConnected != newIsTcpConnected)
		{
			tcpConnected = newIsTcpConnected;
			if (tcpConnected)
			{
				setNetworkStatus(serverResponded ? NetworkStatus.COYOTE_CONNECTED : NetworkStatus.TCP_CONNECTED);
			}
			else if ((networkStatus == NetworkStatus.COYOTE_CONNECTED) ||
					(networkStatus == NetworkStatus.TCP_CONNECTED))
			{
				setNetworkStatus(NetworkStatus.GPRS_REGISTERED);
			}
		}

		boolean newIsServerResponsed = model.isServerResponded();
		// Checked after TCP, so a model with both flags newly true ends at COYOTE_CONNECTED;
		// losing the response downgrades only from COYOTE_CONNECTED.
		if (serverResponded != newIsServerResponsed)
		{
			serverResponded = newIsServerResponsed;
			if (serverResponded)
			{
				setNetworkStatus(NetworkStatus.COYOTE_CONNECTED);
			}
			else if (networkStatus == NetworkStatus.COYOTE_CONNECTED)
			{
				setNetworkStatus(NetworkStatus.TCP_CONNECTED);
			}
		}
		
		int newRxBytes = model.getRxBytes();
		// Counters are forwarded only when they differ from the previous model's values.
		if (rxBytes != newRxBytes)
		{
			rxBytes = newRxBytes;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onRxBytesChanged(rxBytes);
			}
		}
		
		int newTxBytes = model.getTxBytes();
		if (txBytes != newTxBytes)
		{
			txBytes = newTxBytes;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onTxBytesChanged(txBytes);
			}
		}
		
		int newSessionCount = model.getSessionCount();
		if (sessionCount != newSessionCount)
		{
			sessionCount = newSessionCount;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onSessionCountChanged(sessionCount);
			}
		}
	}

	public final void handleSignalStrength(SignalStrength strength)
	{
		// GSM networks give getGsmSignalStrength and others getCdmaDbm; both land in one field, so
		// listeners get different scales depending on the network.
		final int value = strength.isGsm() ? strength.getGsmSignalStrength() : strength.getCdmaDbm();
		if (signalStrength != value)
		{
			signalStrength = value;

			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onSignalStrengthChanged(signalStrength);
			}
		}
	}

	public final void handleOperatorChange(ServiceState state)
	{
		String newValue = state.getOperatorNumeric();
		// A stored null always counts as changed; a null new value is stored and forwarded like
		// any other.
		if ((operatorNumeric == null) || !operatorNumeric.equals(newValue))
		{
			operatorNumeric = newValue;
			final NetworkMonitorListener listener = listenerRef.get();
			if (listener != null)
			{
				listener.onOperatorChanged(operatorNumeric);
			}
		}
	}

}
