package com.evriza.capptain.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On device shutdown, stops the service so that its sessions end and its spools are closed.
 */
final class ServiceReceiver extends BroadcastReceiver {
	final CapptainService service;

	ServiceReceiver(CapptainService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			service.stopSelf();
		}
	}
}
