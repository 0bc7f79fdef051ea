/*
 * Polls the app's foreground state on a timer and turns each change into launch or close tracking
 * on the AnalyticsSession singleton. Every handled intent replaces the timer with one that fires
 * after 50 ms and then every 1400 ms. The two pending flags alternate, so each foreground stretch
 * triggers one trackLaunch and each background stretch at most one trackClose.
 */
package com.dorvarix;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class S4MService extends IntentService {
	private static Timer timer;
	/**
	 * Both flags start true so the first poll, foreground or background, runs its handler once.
	 */
	private boolean activePending = true;
	private boolean inactivePending = true;

	public S4MService() {
		super("S4MService");
	}

	private static synchronized Timer obtainTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The timer is static; cancelling the old one keeps a single polling task even when
		// several intents arrive.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timer == null) {
			timer = obtainTimer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (S4MService.isAppInForeground(getApplicationContext())) {
						S4MService.this.onActive();
					} else {
						S4MService.this.onInactive();
					}
				}
			}, 50, 1400);
		}
	}

	protected final void onActive() {
		AnalyticsSession lIn = AnalyticsSession
				.getInstance(getApplicationContext());
		if (inactivePending) {
			inactivePending = false;
			activePending = true;
			if (lIn != null) {
				lIn.trackLaunch();
			}
		}
		// Refreshed on every foreground tick, so trackLaunch measures the timeout from the last
		// moment the app was seen in front.
		if (lIn != null) {
			lIn.recordLastSeen(System.currentTimeMillis(), getApplicationContext());
		}
	}

	protected final void onInactive() {
		if (activePending) {
			activePending = false;
			inactivePending = true;

			AnalyticsSession lIn = AnalyticsSession
					.getInstance(getApplicationContext());
			if (lIn != null) {
				try {
					// A close is sent only if a launch left "event_in_op_up" set, and the remote
					// status check follows it.
					if (lIn.hasPendingEvent()) {
						lIn.trackClose();
						lIn.checkRemoteStatus();
					}
				} catch (Exception lEx) {
				}
			}
		}
	}

	static boolean isAppInForeground(Context context) {
		try {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
			if (tasks == null) {
				return false;
			}

			String packageName = context.getPackageName();
			if (packageName == null) {
				return false;
			}

			for (RunningAppProcessInfo lTask : tasks) {
				// Only the process named after the package is checked; any error or a missing
				// entry yields false.
				if (lTask.processName.equals(packageName)) {
					return (lTask.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
				}
			}
		} catch (Exception lEx) {
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
