/*
 * Reads the running app's package name, version name and visible label once, at construction, from
 * the PackageManager.
 */
package com.melnovio.tracking.environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageDetails
{
	private final String packageName;
	private String versionName;
	private String appLabel;
	
	public PackageDetails(Context context)
	{
		
		Context appContext = context.getApplicationContext();
		
		//Package manager
		PackageManager pm = appContext.getPackageManager();

		packageName = appContext.getPackageName();

		try 
		{
			//Version name from package manager info
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			// May be null when the package declares no version name; AppInfo then reports "0".
			versionName = pinfo.versionName;
			
			ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
			appLabel = pm.getApplicationLabel(appinfo).toString();
		}
		catch (Exception nnf)
		{
			// The fallback covers both lookups. If the label lookup fails after the version name
			// was read, the version is still reset to "0".
			versionName = "0";
			appLabel = "";
		}
	}
	
	public String getVersionName()
	{
		return versionName;
	}
	
	public String getAppLabel() {
		return appLabel;
	}
}
