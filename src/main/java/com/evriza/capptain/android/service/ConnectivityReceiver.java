/*
 * Reacts to connectivity broadcasts by refreshing the service's network state, comparing the new
 * network info bundle with the previous one, and only on a difference pushing availability to the
 * connection manager and the new bundle to every session. It works on the service's
 * package-visible fields networkConnected, networkInfo, api and clients, which
 * CapptainService.onCreate sets before registering this receiver.
 */
package com.evriza.capptain.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evriza.capptain.SessionBinder;

import java.util.Iterator;

final class ConnectivityReceiver extends BroadcastReceiver {
	final CapptainService service;ConnectivityReceiver(CapptainService service) {
	this.service = service;
}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Save network state
		boolean oldNetworkConnected = service.networkConnected;
		// Keeping the old reference is enough because updateNetworkState replaces networkInfo with
		// a new Bundle instead of changing it in place.
		Bundle oldNetworkInfo = service.networkInfo;

		service.updateNetworkState();

		// Check if any network info as changed
		boolean networkInfoChanged;
		// With equal sizes, one pass over the new keys proves equality, since a key missing from
		// the old bundle yields null there and counts as a difference; e.g. old {networkType=WIFI}
		// versus new {networkType=MOBILE, networkSubtype=LTE} differ already by size.
		if (oldNetworkInfo.size() == service.networkInfo.size()) {
			Iterator k = service.networkInfo.keySet().iterator();
			while (true) {
				if (!k.hasNext()) {
					// No diff found
					networkInfoChanged = false;
					break;
				}
				String key = (String) k.next();
				if (!service.networkInfo.get(key).equals(oldNetworkInfo.get(key))) {
					// Diff found
					networkInfoChanged = true;
					break;
				}
			}
		} else
			networkInfoChanged = true;

		if (networkInfoChanged) {
			// Connected before and after but with changed info (say WIFI to MOBILE): availability
			// is dropped first and then restored below, so connections are rebuilt on the new
			// network.
			if (service.networkConnected && oldNetworkConnected) {
				// Disconnect all connections if the network state
				// changed
				service.api.setNetworkAvailable(false);
			}

			service.api.setNetworkAvailable(service.networkConnected);

			// Set network info on all sessions
			for (Iterator i = service.clients.values().iterator(); i.hasNext();) {
				SessionBinder client = (SessionBinder) i.next();
				client.updateNetworkState(service.networkInfo);
			}
		}
	}
}
