/*
 * Returns the app label and version name from one lazily created, static PackageDetails. It gives
 * "0" when the context or the value is null.
 */
package com.melnovio.tracking.environment;

import android.content.Context;

public final class AppInfo
{
	private static long cachedAtA = -1L;
	private static long cachedAtB = -1L;
	private static long cachedAtC = -1L;
	
	/**
	 * Built on the first call with a non-null context and reused for the rest of the process.
	 */
	private static PackageDetails cachedInfo = null;
	
	public static String getAppName(Context context) {
		String value = "0";
		if (context == null)	return value;
		if (cachedInfo == null)
			cachedInfo = new PackageDetails(context);
		if (cachedInfo.getAppLabel() != null)
			value = cachedInfo.getAppLabel();
		return value;
	}

	public static String getAppVersion(Context context) {
		String value = "0";
		if (context == null)	return value;
		if (cachedInfo == null)
			cachedInfo = new PackageDetails(context);
		if (cachedInfo.getVersionName() != null)
			value = cachedInfo.getVersionName();
		return value;
	}
}
