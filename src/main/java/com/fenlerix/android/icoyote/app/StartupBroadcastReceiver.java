/*
 * Receiver that tells the startup activity to continue once the startup broadcast reports that
 * initialisation is done. The activity is held weakly, so the receiver does not keep it alive;
 * once it has been collected, broadcasts are ignored.
 */
package com.fenlerix.android.icoyote.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class StartupBroadcastReceiver extends BroadcastReceiver {

	private final WeakReference<ICoyoteStartupActivity> activityRef;

	public StartupBroadcastReceiver(ICoyoteStartupActivity activity) {
		super();
		activityRef = new WeakReference<ICoyoteStartupActivity>(activity);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final ICoyoteStartupActivity activity = activityRef.get();
		if (activity != null && intent.getAction().equals("com.fenlerix.android.START_N3_STARTUP_ACTIVITY")) {
			final boolean startupDone = intent.getBooleanExtra("init.done", false);
			// A missing init.done extra counts as false, so only an explicit true calls
			// startIfReady.
			if (startupDone) {
				activity.startIfReady();
			}
		}
	}
}
