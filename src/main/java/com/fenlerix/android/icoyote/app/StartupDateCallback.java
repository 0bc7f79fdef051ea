/*
 * Forwards a date-check result to the startup activity on its UI thread, since DateCheckThread
 * reports from a background thread.
 */
package com.fenlerix.android.icoyote.app;

import java.util.Date;

final class StartupDateCallback implements DateCallback {

    final ICoyoteStartupActivity activity;

    StartupDateCallback(ICoyoteStartupActivity startActivity) {
        super();
        activity = startActivity;
    }

	@Override
	public final void onDateResult(final boolean success, final Date date) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.onDateChecked(success, date);
			}
		});
	}

}
