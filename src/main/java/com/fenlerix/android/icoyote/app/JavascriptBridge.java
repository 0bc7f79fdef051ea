/*
 * Object exposed to web page scripts. Its one callable method records, in the app settings and in
 * the tracker, that registration has finished.
 */
package com.fenlerix.android.icoyote.app;

import android.webkit.JavascriptInterface;

import com.fenlerix.android.tracking.JumpTrackerProxy;

final class JavascriptBridge {

	final ICoyoteWebShopActivity activity;

	JavascriptBridge(ICoyoteWebShopActivity activity) {
		super();
		this.activity = activity;
	}

	@JavascriptInterface
	public final void nativeSetRegistrationFinished() {
		AppSettings settings = (AppSettings) ICoyoteNewApplication.getInstance().getPreferences();
		settings.setBoolean("registration_finished", true);
		JumpTrackerProxy.getTracker().trackProperty("registration_finished", Boolean.valueOf(true));
	}

}
