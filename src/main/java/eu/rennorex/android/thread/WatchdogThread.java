/*
 * Runs a looper thread and, once its looper is ready, uses a Timer thread to check every
 * timeoutMillis that the looper still handles messages. Each tick posts a ping, and handling that
 * ping clears pendingPings. If the previous ping is still pending at the next tick, the tick
 * throws a RuntimeException carrying this thread's stack trace. Names go into a list shared by all
 * instances when a thread is constructed. quit stops the timer and removes the name.
 */
package eu.rennorex.android.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class WatchdogThread extends HandlerThread {

	/**
	 * Duplicate names are still added, and quit removes one occurrence.
	 */
	private static final ArrayList<String> registeredNames = new ArrayList<String>();

	private boolean running = false;
	private Timer timer;
	long timeoutMillis = 100 * 60 * 1000; // 100 mins
	Handler handler;
	AtomicInteger pendingPings;

	public WatchdogThread(String name) {
		super(name);
		onStringReceived(name);
	}

	public WatchdogThread(String name, int priority) {
		super(name, priority);
		onStringReceived(name);
	}

	private static void onStringReceived(String name) {
		synchronized (registeredNames) {
			if (registeredNames.contains(name)) {
				String.format("handler with name %s already exists", name);
			}
			registeredNames.add(name);
		}
	}

	private synchronized void onFinish() {
		if (timer == null) {
			onFlagChanged(true);
			pendingPings = new AtomicInteger();
			handler = new Handler(getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					pendingPings.getAndSet(0);
					return true;
				}
			});
			timer = new Timer();
			// Each tick posts a ping; if the previous ping was not handled, the looper is stuck.
			timer.schedule(new TimerTask() {
				private boolean sendMessageResult = true;
				public void run() {
					if (onSettingsChanged()) {
						// For example, the tick at 0 ms finds 0, sets 1 and posts; the handler
						// resets it to 0; the tick 100 minutes later finds 0 again. Finding 1
						// means the looper did not handle the ping in that interval.
						if (pendingPings.getAndSet(1) > 0) {
							RuntimeException e = new RuntimeException(String.format(
									"Looper %s failed to respond on time (%ds, alive:%b, interrupted:%b, "
											+ "sendMessageResult:%b)",
									WatchdogThread.this.getClass().getName(),
									(timeoutMillis / 1000),
									WatchdogThread.this.isAlive(),
									WatchdogThread.this.isInterrupted(),
									sendMessageResult));
							StackTraceElement[] stackTrace = WatchdogThread.this.getStackTrace();
							if (stackTrace != null) {
								e.setStackTrace(stackTrace);
							}
							// An exception thrown from a TimerTask ends the Timer's thread, so no
							// later checks run.
							throw e;
						} else {
							sendMessageResult = handler.sendEmptyMessage(0);
						}
					}
				}
			}, 0L, timeoutMillis);
		}
	}
	
	/**
	 * Synchronized because the Timer thread reads the flag that stopWatchdog clears.
	 */
	private synchronized boolean onSettingsChanged() {
		return running;
	}

	private synchronized void onFlagChanged(boolean flag) {
		running = flag;
	}

	private synchronized void stopWatchdog() {
		if (timer != null) {
			onFlagChanged(false);
			timer.cancel();
			timer.purge();
			timer = null;
			// Drops a queued ping so it is not handled after the watchdog stops.
			handler.removeMessages(0);
		}
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		new StringBuilder("Looper ").append(getClass().getName()).append(" started");
		onFinish();
	}

	@Override
	public boolean quit() {
		stopWatchdog();
		synchronized (registeredNames) {
			if (!registeredNames.contains(getName())) {
				String.format("handler with name %s already exited?", getName());
			} else {
				registeredNames.remove(getName());
			}
		}
		boolean result = super.quit();
		if (result) {
			new StringBuilder("Looper ").append(getClass().getName()).append(" stopped");
		}
		return result;
	}

	protected void onRunLoop() {}

	@Override
	public void run() {
		super.run();
		// super.run returns only after the looper quits, so this hook runs after the loop ends.
		onRunLoop();
	}

}
