/*
 * Keeps the current activity behind a weak reference, so the tracker itself never holds an
 * activity alive. setCurrentActivity replaces the reference object, so a reference taken earlier
 * from getActivityRef keeps pointing at the previous activity.
 */
package com.evriza.capptain.android.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity currently resumed in the application, as the tracked activities report it.
 */
public final class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

	private ActivityTracker() {
	}

	public static ActivityTracker getInstance() {
		return instance;
	}

	public WeakReference<Activity> getActivityRef() {
		return activityRef;
	}

	public Activity getCurrentActivity() {
		return activityRef.get();
	}

	void setCurrentActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}
}
