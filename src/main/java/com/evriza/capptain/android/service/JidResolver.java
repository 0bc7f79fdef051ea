package com.evriza.capptain.android.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Resolves a device id to the JID its service connects with (the device id is the XMPP user name
 * on the backend's domain), off the main thread, and answers on the main thread.
 */
public final class JidResolver {
	private static HandlerThread thread;
	private static Handler handler;

	private JidResolver() {
	}

	public static synchronized void resolve(final String deviceId, final ResolveCallback callback) {
		if (thread == null) {
			thread = new HandlerThread("capptain-jid");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				final String jid = deviceId + "@" + DeviceResolver.DOMAIN;
				AppContext.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onResolved(jid);
					}
				});
			}
		});
	}

	public static synchronized void shutdown() {
		if (thread != null) {
			thread.quit();
			thread = null;
			handler = null;
		}
	}
}
