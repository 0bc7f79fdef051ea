package com.evriza.capptain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs DelayedTasks on the main thread after their delay; scheduling a scheduled task moves it.
 */
public final class TimeoutScheduler {
	/**
	 * Tasks always run on the main thread, whichever thread schedules them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	final String name;

	public TimeoutScheduler(Context context, String name) {
		this.name = name;
	}

	public void schedule(DelayedTask task, long delay) {
		// Cancelled first, so a task scheduled twice runs once, after the later delay.
		task.cancel();
		task.handler = handler;
		handler.postDelayed(task.trigger, delay);
	}
}
