/*
 * Receives broadcasts and tests them for the install-referrer action. A matching intent causes no
 * further work in this receiver.
 */
package com.fenlerix.android.icoyote.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerLogBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
		}
	}
}
