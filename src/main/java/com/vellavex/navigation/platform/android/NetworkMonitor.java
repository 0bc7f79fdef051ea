/*
 * Tracks network availability by mapping Android's active-network state onto the base monitor's
 * numeric status. The constructor checks status, posts registration of a NetworkPhoneStateListener
 * to the main looper when a telephony service exists, then checks again; the platform's shutdown
 * later calls unregisterPhoneListener. Both system service lookups are cached lazily, and isUsable
 * refreshes the status as well as reporting it.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.priretia.javax.microedition.util.Log;

/**
 * <p>
 * Determines the current availability status of the network connection.
 */
public final class NetworkMonitor extends com.vellavex.navigation.platform.network.NetworkMonitor {

	/**
	 * Telephony API.
	 */
	public TelephonyManager telephonyManager = null;

	/**
	 * Connectivity API.
	 */
	public ConnectivityManager connectivityManager = null;

	/**
	 * Context for accessing API elements.
	 */
	private Context context;
	
	/**
	 * Null until the posted runnable runs on the main thread, and null again after
	 * unregisterPhoneListener.
	 */
	NetworkPhoneStateListener phoneListener = null;

	/**
	 * Constructor, registering the phone state listener on the main thread.
	 */
	public NetworkMonitor(Context androidContext) {
		context = androidContext;
		// The first check runs before any listener exists, seeding status from the current
		// connection.
		isUsable();
		if (getTelephonyManager() != null) {
			// Registration is posted rather than done inline, so it happens on the main thread,
			// possibly after the constructor has returned.
			new Handler( context.getMainLooper() ).post(
				new Runnable() {
					@Override
					public void run() {
						if (phoneListener == null) {
							phoneListener = new NetworkPhoneStateListener();
						}
						Log.debug(Log.NETWORK_MONITOR, "registering phone state listener " + Integer.toHexString( phoneListener.hashCode() ) );
						getTelephonyManager().listen(
								phoneListener,
								PhoneStateListener.LISTEN_CALL_STATE
								| PhoneStateListener.LISTEN_DATA_ACTIVITY
								| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
								| PhoneStateListener.LISTEN_SERVICE_STATE );
					}
				}
			);
		}
		isUsable();
	}

	/**
	 * Retrieves the telephone manager.
	 * 
	 * @return {@link TelephonyManager} attached to android context.
	 */

	public final TelephonyManager getTelephonyManager() {
		if ( telephonyManager == null ) {
			try {
				// If the lookup throws, the field stays null and the next call tries again.
				telephonyManager = (TelephonyManager) context
						.getSystemService( Context.TELEPHONY_SERVICE );
				if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "telephonyManager=" + telephonyManager );
			} catch ( RuntimeException ex ) {
				Log.error( Log.NETWORK_MONITOR, "telephonyManager exception> " + ex);
			}
		}
		return telephonyManager;
	}

	/**
	 * Retrieves the connectivity manager.
	 * 
	 * @return connectivity manager
	 */
	private ConnectivityManager getConnectivityManager() {
		if ( connectivityManager == null ) {
			try {
				connectivityManager = (ConnectivityManager) context
						.getSystemService( Context.CONNECTIVITY_SERVICE );
				if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "connectivityManager=" + connectivityManager );
			} catch ( RuntimeException ex ) {
				Log.error( Log.NETWORK_MONITOR, "connectivityManager exception> " + ex);
			}
		}
		return connectivityManager;
	}

   /**
    *  Unregisters the phone listener.
    */
   public final void unregisterPhoneListener() {
      if ( phoneListener != null ) {
	      TelephonyManager telephonyManager = getTelephonyManager();
	      // LISTEN_NONE stops all events to this listener; nulling it afterwards makes repeated
	      // calls do nothing.
	      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	      Log.debug( Log.NETWORK_MONITOR, "deregistered phone state listener "
			+ Integer.toHexString( phoneListener.hashCode() ) );
	      phoneListener = null;
      }
   }
   
	@Override
	public final synchronized void onStatusChanged() {
	}

	@Override
	public final synchronized boolean isUsable() {
		
		ConnectivityManager connectivityManager = getConnectivityManager();
		// Mapping: CONNECTED gives 4, CONNECTING 2, SUSPENDED 1, DISCONNECTED or DISCONNECTING 3;
		// each is applied only when it differs from the current status, and any other state leaves
		// status unchanged.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (activeNetworkInfo != null) {
			
			if ( Log.debugEnabled( Log.NETWORK_MONITOR ) ) Log.debug( Log.NETWORK_MONITOR, "Network available> currentStatus=" + statusName( status ) + ", activeNetworkInfo=" + activeNetworkInfo.toString() );
			if ( activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED ) {
				if(status != 4) {
					applyStatus(4);
				}
			} else if ( activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING ) {
				if(status != 2) {
					applyStatus(2);
				}
			} else if ( activeNetworkInfo.getState() == NetworkInfo.State.SUSPENDED ) {					
				if(status != 1) {
					applyStatus(1);
				}
			} else if ( activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED 
					|| activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTING ) {
				if(status != 3) {
					applyStatus(3);
				}
			}
		} else {
			// No active network applies 1 on every call, even when status is already 1.
			applyStatus(1);
		}
		// True unless status is 1; e.g. a connecting network (2) or a disconnected one (3) still
		// returns true.
		return status != 1;
	}
}
