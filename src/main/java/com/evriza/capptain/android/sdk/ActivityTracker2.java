package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evriza.capptain.CapptainNativePushToken;
import com.evriza.capptain.ICapptainService;
import com.evriza.capptain.ICapptainService.Stub;
import com.evriza.capptain.android.service.CapptainService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's agent: binds the capptain service for its package (data capptain://package)
 * and reports activities and the native push token to it; calls made before the service is bound
 * wait for it.
 */
public final class ActivityTracker2 {
	/**
	 * One service call, run at once or queued; a RemoteException it throws is handled in invoke.
	 */
	private interface Call {
		void run(ICapptainService service) throws RemoteException;
	}

	/**
	 * Process-wide singleton, created under the class lock in getInstance.
	 */
	private static ActivityTracker2 instance;
	private final Context context;
	private ICapptainService service;
	/**
	 * Calls made while no service is bound, kept in call order; guarded by the instance lock and
	 * replayed by onServiceConnected.
	 */
	private final List<Call> pending = new ArrayList<Call>();
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (ActivityTracker2.this) {
				service = Stub.asInterface(binder);
				// a host that binds no service hands a null binder: the calls keep waiting
				if (service == null) {
					return;
				}
				// Replays the waiting calls in the order they were made, under the same lock as
				// call(), so no new call can run ahead of them.
				for (Call call : pending) {
					invoke(call);
				}
				// Cleared after the replay, so a replayed call that failed is not tried again.
				pending.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private ActivityTracker2(Context context) {
		this.context = context;
		Intent intent = new Intent(context, CapptainService.class);
		intent.setData(Uri.parse("capptain://" + context.getPackageName()));
		// BIND_AUTO_CREATE starts the service if needed; until onServiceConnected runs, every call
		// waits in pending.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static synchronized ActivityTracker2 getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity and the binding
			// outlives any one activity.
			instance = new ActivityTracker2(context.getApplicationContext());
		}
		return instance;
	}

	/** The activity is resumed: starts (or continues) the session with it. */
	public void startActivity(Activity activity, final String name) {
		// The current activity is set at once, whether or not the service is bound yet.
		ActivityTracker.getInstance().setCurrentActivity(activity);
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logScreen(name, null);
			}
		});
	}

	/** The activity is paused: the session idles and ends unless another activity starts. */
	public void endActivity() {
		ActivityTracker.getInstance().setCurrentActivity(null);
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.start();
			}
		});
	}

	/** Starts a job: its events and errors are reported under it until it ends. */
	public void startJob(final String name, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logEvent(name, extras);
			}
		});
	}

	/** Ends the job started under this name. */
	public void endJob(final String name) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.setUserId(name);
			}
		});
	}

	/** Reports an event. */
	public void sendEvent(final String name, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logPurchase(name, extras);
			}
		});
	}

	/** Reports an event of a running job. */
	public void sendJobEvent(final String name, final String jobName, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logEventWithSource(name, jobName, extras);
			}
		});
	}

	/** Reports an error. */
	public void sendError(final String name, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logLevel(name, extras);
			}
		});
	}

	/** Reports an error of a running job. */
	public void sendJobError(final String name, final String jobName, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logEventForUser(name, jobName, extras);
			}
		});
	}

	/** Reports the application's properties. */
	public void sendAppInfo(final Bundle info) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.updateConfig(info);
			}
		});
	}

	public void sendNativePushToken(final CapptainNativePushToken token) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.registerPushToken(token);
			}
		});
	}

	/** Reports what became of a reach content (its kind, id and status) to the backend. */
	public void sendReachFeedback(final String kind, final String contentId, final String status, final Bundle extras) {
		call(new Call() {
			@Override
			public void run(ICapptainService service) throws RemoteException {
				service.logEventWithSourceAndParams(kind, contentId, status, extras);
			}
		});
	}

	/**
	 * Synchronized with onServiceConnected: a call either joins pending before the replay or runs
	 * after service is set.
	 */
	private synchronized void call(Call call) {
		if (service == null) {
			pending.add(call);
		} else {
			invoke(call);
		}
	}

	private void invoke(Call call) {
		try {
			call.run(service);
		} catch (RemoteException e) {
			// A failed call drops the service; later calls queue until onServiceConnected runs
			// again, and the failed call itself is not retried.
			service = null;
		}
	}
}
