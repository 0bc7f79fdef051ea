package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.ActivityNameResolver;
import com.evriza.capptain.android.sdk.ActivityTracker2;

/**
 * Same as {@link Activity} but with activity tracking enabled. <br />
 * <br />
 * <em>Classes derived from this one don't need call to
 * {@link ActivityTracker2#startActivity} anymore, because it is done
 * automatically</em>.
 */
public abstract class CapptainActivity extends Activity {
	/**
	 * Only assigned in onCreate, so onResume and onPause rely on onCreate having run first.
	 */
	private ActivityTracker2	tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ActivityTracker2.getInstance(this);
	}

	@Override
	protected void onResume() {
		// Tracking starts before the superclass resume and ends in onPause, so each visible period
		// is reported once.
		tracker.startActivity(this, ActivityNameResolver.getActivityName(getClass()));
		super.onResume();
	}

	@Override
	protected void onPause() {
		tracker.endActivity();
		super.onPause();
	}
}
