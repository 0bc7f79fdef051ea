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
import com.evriza.capptain.ICapptainService$Stub;
import com.evriza.capptain.android.service.CapptainService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's agent: binds the capptain service for its package (data capptain://package)
 * and reports activities and the native push token to it; calls made before the service is bound
 * wait for it.
 */
public final class ActivityTracker2 {
	private interface Call {
		void run(ICapptainService service) throws RemoteException;
	}

	private static ActivityTracker2 instance;
	private final Context context;
	private ICapptainService service;
	private final List<Call> pending = new ArrayList<Call>();
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ICapptainService$Stub.asInterface(binder);
			for (Call call : pending) {
				invoke(call);
			}
			pending.clear();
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
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static synchronized ActivityTracker2 getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityTracker2(context.getApplicationContext());
		}
		return instance;
	}

	/** The activity is resumed: starts (or continues) the session with it. */
	public void startActivity(Activity activity, final String name) {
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

	private void call(Call call) {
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
			service = null;
		}
	}
}
