/*
 * Acts only on the INSTALL_REFERRER action: it reads this receiver's own manifest meta-data and
 * hands the same context and intent to a new instance of each listed class, one after another.
 */
package com.fenlerix.android.icoyote.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/*
 * Forwards the install referrer broadcast to every receiver class named
 * in this receiver's meta-data.
 */
public class ICoyoteInstallReferrer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				ComponentName componentName = new ComponentName(context, ICoyoteInstallReferrer.class);
				// Each meta-data value must be a fully qualified class name with a public
				// no-argument constructor that extends BroadcastReceiver.
				ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
				Bundle bundle = activityInfo.metaData;
				
				for (String key : bundle.keySet()) {
					String className = bundle.getString(key);
					Class<?> c = Class.forName(className);
					BroadcastReceiver obj = (BroadcastReceiver) c.newInstance();
					if (obj != null) { 
						obj.onReceive(context, intent);
					}
				}
				
			}
		} catch (Exception e) {
		}
	}

}
