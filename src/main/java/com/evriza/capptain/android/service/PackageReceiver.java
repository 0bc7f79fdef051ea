/*
 * Handles package install and uninstall broadcasts that CapptainService registers with the
 * "package" data scheme. On any install, unless the intent persisted by PreferencesHelper targets
 * this service's own package, every client stops persisting; on uninstall only the removed
 * package's client, if one exists, does.
 */
package com.evriza.capptain.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evriza.capptain.SessionBinder;
import com.evriza.capptain.util.PreferencesHelper;

import java.util.Iterator;

final class PackageReceiver extends BroadcastReceiver {
	final CapptainService service;PackageReceiver(CapptainService service) {
	this.service = service;
}

	@Override
	public final void onReceive(Context context, Intent intent) {
		new StringBuilder("Package event ").append(intent);

		// For a package: URI the scheme-specific part is the package name itself.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

			// app installed
			Intent persisted = PreferencesHelper.getPersistedIntent(service);
			// The installed package's name plays no part here; the decision rests only on the
			// persisted intent.
			if ((persisted == null)
					|| !persisted.getComponent().getPackageName().equals(service.getPackageName())) {
				// Service is not persisted by this package: stop persistence
				// of all clients
				for (Iterator i = service.clients.values().iterator(); i.hasNext();) {
					((SessionBinder) i.next()).stopPersistent();
				}
			}
		} else {

			// app uninstalled
			SessionBinder client = (SessionBinder) service.clients.get(packageName);
			if (client != null) client.stopPersistent();
		}
	}
}
