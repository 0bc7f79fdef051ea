package com.evriza.capptain.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

/**
 * Reads the capptain settings that applications declare as manifest meta-data.
 */
public final class PreferencesHelper {
	private PreferencesHelper() {
	}

	/** The application meta-data of a package; empty when it has none or is not installed. */
	public static Bundle getMetaData(Context context, String packageName) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			// Never null: a fresh empty bundle when the package has no meta-data.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/** The application meta-data of the calling application. */
	public static Bundle getMetaData(Context context) {
		return getMetaData(context, context.getPackageName());
	}

	/** The meta-data of an activity; empty when it has none. */
	public static Bundle getActivityMetaData(Activity activity) {
		try {
			// Throws NameNotFoundException when the activity is not declared in the manifest.
			Bundle metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/** The capptain service that the installed applications bind to, null if there is none. */
	public static Intent getPersistedIntent(Context context) {
		// Only the first match is used; when several installed packages export the action, the
		// package manager's order decides.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent("com.evriza.capptain.ICapptainService"), 0);
		if (services == null || services.isEmpty()) {
			return null;
		}
		ResolveInfo info = services.get(0);
		// The component from the match makes the returned intent explicit.
		return new Intent().setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
	}
}
