package com.evriza.capptain.android.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evriza.capptain.android.service.CapptainService;

/**
 * Tells whether the current process is the one the capptain service runs in (its own process, as
 * the manifest declares it), where the application skips its own initialization.
 */
public final class f {
	private f() {
	}

	public static boolean a(Context context) {
		try {
			// The process name comes from the manifest entry of CapptainService.
			String serviceProcess = context.getPackageManager().getServiceInfo(new ComponentName(context, CapptainService.class), 0).processName;
			// A null process name means no match, so the answer is false.
			return serviceProcess != null && serviceProcess.equals(Application.getProcessName());
		} catch (PackageManager.NameNotFoundException e) {
			// If the service is not declared at all, no process counts as the service process.
			return false;
		}
	}
}
