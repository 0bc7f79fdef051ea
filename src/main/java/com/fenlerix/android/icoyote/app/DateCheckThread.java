/*
 * Background thread that checks connectivity and, once online, records the current clock time. The
 * result lives in static fields shared by every instance and guarded by the class lock, so after
 * one success later threads reuse it without checking again. A failed check is retried by the next
 * thread. The result is delivered on this thread to a weakly held callback, and is dropped if that
 * callback has been collected.
 */
package com.fenlerix.android.icoyote.app;

import com.lordevia.time.Clock;
import com.fenlerix.transport.android.ConnectivityChecker;

import java.lang.ref.WeakReference;
import java.util.Date;

final class DateCheckThread extends Thread {

	private static boolean transportChecked = false;
	private static Date transportDate = null;

	private final WeakReference<DateCallback> callbackRef;

	DateCheckThread(DateCallback callback) {
		super();
		callbackRef = new WeakReference<DateCallback>(callback);
	}

	@Override
	public final void run() {
		// The class is final, so getClass() is always DateCheckThread.class and every instance
		// shares one lock over the static fields.
		synchronized (getClass()) {
			if (!transportChecked) {
				transportChecked = ConnectivityChecker.isOnline(ConnectivityChecker.context);
				if (transportChecked) {
					transportDate = new Date(Clock.now());
				}
			}
		}
		DateCallback callback = callbackRef.get();
		if (callback != null) {
			callback.onDateResult(transportChecked, transportDate);
		}
	}

}
