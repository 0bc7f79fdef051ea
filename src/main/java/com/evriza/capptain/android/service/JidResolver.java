package com.evriza.capptain.android.service;

import android.os.SystemClock;

/**
 * Resolves a device id to the JID its service connects with (the device id is the XMPP user name
 * on the backend's domain); answers on the main thread.
 */
public final class JidResolver {
	private static final Object TOKEN = new Object();

	private JidResolver() {
	}

	public static void resolve(final String deviceId, final ResolveCallback callback) {
		// Posted even though the answer is known now, so the callback always runs on the main
		// thread, never inside resolve. TOKEN lets shutdown remove it.
		AppContext.getMainHandler().postAtTime(new Runnable() {
			@Override
			public void run() {
				callback.onResolved(deviceId + "@" + DeviceResolver.DOMAIN);
			}
		}, TOKEN, SystemClock.uptimeMillis());
	}

	/** Drops the answers not given yet. */
	public static void shutdown() {
		AppContext.getMainHandler().removeCallbacksAndMessages(TOKEN);
	}
}
