package com.evriza.capptain.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Registered only when the device ID could not be read or written on external storage at startup.
 */
final class StorageReceiver extends BroadcastReceiver {
	final CapptainService service;StorageReceiver(CapptainService service) {
	this.service = service;
}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// This code is executed when a mount event occurs.

		final File deviceIdFile = service.getDeviceIdFile();
		String deviceId0 = service.readDeviceIdFile(deviceIdFile);

		if (deviceId0 == null){
			// No device ID on external storage yet, persist the current one
			service.writeDeviceIdFile(service.deviceId, deviceIdFile);
		} else if(!deviceId0.equals(service.deviceId)){
			// Local and external storage IDs differ: persist the external one
			// in replacement of the local one for the next service launch.
			new StringBuilder("deviceID from external storage (").append(deviceId0)
					.append(") is different from the current local one (").append(service.deviceId)
					.append(") overriding local one for next service launch");
			// The running service keeps its current ID. The external one takes effect at the next
			// start, via preferences.
			service.saveDeviceIdPreference(deviceId0, service.getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE));
		}

		// One mount is enough for attempting the persistence
		service.unregisterStorageReceiver();
	}
}
