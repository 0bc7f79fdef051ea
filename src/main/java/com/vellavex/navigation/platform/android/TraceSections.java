package com.vellavex.navigation.platform.android;

import android.os.Build;
import android.os.Trace;

import com.vellavex.navigation.platform.callback.StatusCallback;

public final class TraceSections implements StatusCallback {
	@Override
	public final void onError(final String s) {
		// Trace sections need API 18; older devices skip them, so onError and onComplete must pair
		// up on newer ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Trace.beginSection(s);
		}
	}

	@Override
	public final void onComplete() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Trace.endSection();
		}
	}
}
