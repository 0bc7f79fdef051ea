/*
 * Listens for the START_N3_STARTUP_ACTIVITY action and, if the weakly held activity still exists,
 * has it register its country-server receiver; other actions and collected activities are ignored.
 */
package com.fenlerix.android.n3.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class StartupReceiver extends BroadcastReceiver
{
	private final WeakReference<N3Activity> activityRef;
	
	public StartupReceiver(N3Activity activity)
	{
		activityRef = new WeakReference<N3Activity>(activity);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		N3Activity activity = activityRef.get();
		if ((activity != null) && intent.getAction().equals("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"))
		{
			activity.registerCountryServerReceiver();
		}
	}
}
