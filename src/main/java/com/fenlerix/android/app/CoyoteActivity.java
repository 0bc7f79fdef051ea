/*
 * Base activity that gates its whole lifecycle on executeActivity. If application init is not done
 * or the application is not ready, onCreate starts the startup activity and onResume then finishes
 * this one. Otherwise it loads the main layout and registers a state receiver between onStart and
 * onStop. It acquires the wake lock on resume and releases it on pause, and broadcasts an
 * ActivityChangedIntent on resume and on results. The lifecycle callbacks are final, so subclasses
 * customise behaviour only through the protected hooks.
 */
package com.fenlerix.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordevia.service.android.DimWakeLock;
import com.fenlerix.android.app.broadcast.CoyoteStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StateListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.ui.intent.ActivityChangedIntent;

import java.io.IOException;

public abstract class CoyoteActivity extends Activity implements StateListener {
	/**
	 * Static and shared by all subclasses: set on every resume and cleared on every pause, so it
	 * names the resumed instance or is null.
	 */
	private static CoyoteActivity currentActivity;

	protected static boolean debugFlag = false;
	protected static boolean loggingFlag = false;

	private CoyoteStateBroadcastReceiver stateReceiver;
	private DimWakeLock lifecycleTracker;
	// Logcat for debugging purpose
	private Process logcatProcess = null;

	/**
	 * Evaluated when the instance is constructed, before onCreate, so it captures whether init was
	 * done at that moment only.
	 */
	private boolean executeActivity = CoyoteApplication.getInstance().isInitDone();
	private final Class<? extends Activity> startupActivity;
	protected boolean contentReady = false;

	/**
	 * The subclass passes the activity to launch when the application is not ready.
	 * startupActivity.getName() below throws NullPointerException if null is passed.
	 */
	public CoyoteActivity(Class<? extends Activity> startupActivity) {
		String.format("mExecuteActivity %b", executeActivity);
		this.startupActivity = startupActivity;
		String.format("startupActivity %s", startupActivity.getName());
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both checks must pass. The return value of setUpContent becomes the flag, so an override
		// returning false turns off receiver registration, wake lock handling and result
		// forwarding for this instance.
		if (executeActivity && CoyoteApplication.getInstance().isReady()) {
			executeActivity = setUpContent(savedInstanceState);
		} else {
			launchStartupActivity();
		}
	}

	protected void launchStartupActivity() {
		startActivity(new Intent(this, startupActivity));
		// Clearing the flag makes onStart and onStop skip the receiver and makes onResume finish
		// this activity.
		executeActivity = false;
	}

	/**
	 * Requires a layout main containing a view with id menuDebug. It also creates stateReceiver,
	 * which must exist before onStart registers it.
	 */
	protected boolean setUpContent(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
		rootLayout.setClipChildren(false);
		rootLayout.requestTransparentRegion(rootLayout);

		lifecycleTracker = ((CoyoteApplication) getApplication()).getAndroidService();
		stateReceiver = new CoyoteStateBroadcastReceiver(this);
		findViewById(R.id.menuDebug).setVisibility(View.GONE);
		contentReady = true;
		return true;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		if (executeActivity) {
			registerStateReceiver();
		}
	}

	protected void registerStateReceiver() {
		CustomLocalBroadcastManager.getInstance()
				.registerReceiver(this.stateReceiver,
						CoyoteStateBroadcastReceiver.getIntentFilter());
		// Logcat for debugging purpose
		String diagnosticFolderPath = "";

		if (!diagnosticFolderPath.isEmpty()) {
			try {
				logcatProcess = Runtime.getRuntime().exec(
						"/system/bin/logcat -v time -b main -f  *:V");
			} catch (IOException e) {
				// ignored
			}
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if (executeActivity) {
			unregisterStateReceiver();
		}
	}

	protected void unregisterStateReceiver() {
		CustomLocalBroadcastManager.getInstance().unregisterReceiver(stateReceiver);
		// Logcat for debugging purpose
		if (logcatProcess != null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
	}

	@Override
	protected final void onResume() {
		// Assigned before the branch, so even an instance about to finish stays current until its
		// onPause.
		currentActivity = this;
		if (executeActivity) {
			onBeforeResume();
			super.onResume();
			onAfterResume();
		} else {
			super.onResume();
			// Finishing after super.onResume keeps the superclass resume call in place before this
			// instance finishes.
			finish();
		}
	}

	protected void onBeforeResume() {
	}

	protected void onAfterResume() {
		// The null check covers subclasses that skip this class's setUpContent and a null result
		// from getAndroidService. Each acquire here is paired with the release in
		// onActivityHidden.
		if (lifecycleTracker != null) {
			lifecycleTracker.acquire();
		}
		CustomLocalBroadcastManager.getInstance().sendBroadcast(
				new ActivityChangedIntent(this.getClass().getName()));
	}

	@Override
	protected final void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected final void onPause() {
		// Cleared before super.onPause and before the executeActivity check, so it is reset even
		// for instances that never set up content.
		currentActivity = null;
		super.onPause();
		if (executeActivity) {
			onActivityHidden();
		}
	}

	protected void onActivityHidden() {
		if (lifecycleTracker != null) {
			lifecycleTracker.release();
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (executeActivity) {
			onResultReceived(requestCode, resultCode, data);
		} else if (resultCode == RESULT_FIRST_USER) {
			finish();
		}
	}

	/**
	 * Default handling ignores the request and result codes and only re-announces this activity,
	 * the same broadcast sent on resume.
	 */
	protected void onResultReceived(int requestCode, int resultCode, Intent data) {
		CustomLocalBroadcastManager.getInstance().sendBroadcast(
				new ActivityChangedIntent(this.getClass().getName()));
	}

}
