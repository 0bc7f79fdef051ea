package com.evriza.capptain;

import android.os.Handler;

/**
 * A task that a TimeoutScheduler runs once after a delay, unless it is cancelled first.
 */
public abstract class DelayedTask implements Runnable {
	Handler handler;
	final Runnable trigger = new Runnable() {
		@Override
		public void run() {
			// Cleared before run, so isScheduled is false inside run and the task may schedule
			// itself again.
			handler = null;
			DelayedTask.this.run();
		}
	};

	public final boolean isScheduled() {
		return handler != null;
	}

	public final void cancel() {
		if (handler != null) {
			handler.removeCallbacks(trigger);
			handler = null;
		}
	}

	public final void unschedule() {
		cancel();
	}
}
