/*
 * Adds referral values to a request parameter map and keeps a persistent app id, both backed by
 * the "S4M_Shared_Prefs" preferences file. addReferrerParams changes the map only when a context,
 * its preferences and a content resolver exist and the package named in the literal is installed.
 * getCrmAppId returns the stored id, creating and saving one from DeviceGroupProvider.getDeviceId
 * on the first call.
 */
package com.dorvarix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dorvarix.util.DeviceGroupProvider;

import java.util.HashMap;

public final class AnalyticsHelper {

	public static void addReferrerParams(HashMap<String, String> param,
			Context context) {

		if (context != null) {

			SharedPreferences mPref = getPreferences(context);

			if (mPref != null) {

				Context mCtxt = context;
				mCtxt = context.getApplicationContext();
				ContentResolver cr = mCtxt.getContentResolver();
				if (cr != null) {
					// Without this package on the device, neither the attribution key nor the
					// referrer key is added and the map is left unchanged.
					if (isAppInstalled("com.facebook.katana", context)) {

						String value = DeviceGroupProvider.getAttributionId2(cr);
						if (value != null) {
							param.put("ud", value);
						}

						value = mPref.getString("referrerId", null);
						if (value != null) {
							param.put("uc", value);
						}

					}
				}
			}
		}
	}

	public static String getCrmAppId(final Context context) {
		String mCrmId = null;
		SharedPreferences mPref = null;

		if (context != null) {
			mPref = getPreferences(context);
			// getPreferences returns null only for a null context, which the check above excludes,
			// so mPref is non-null here.
			mCrmId = mPref.getString("crm_app_id", null);
			// First call only: the generated id is persisted at once so every later call returns
			// the same value; commit writes synchronously.
			if (mCrmId == null) {
				mCrmId = DeviceGroupProvider.getDeviceId();
				SharedPreferences.Editor editor = mPref.edit();
				editor.putString("crm_app_id", mCrmId);
				editor.commit();
			}
		}
		return mCrmId;
	}

	private static SharedPreferences getPreferences(final Context context) {

		SharedPreferences mUserPreferences = null;

		if (context != null) {
			Context mContext = context;
			mContext = context.getApplicationContext();
			mUserPreferences = mContext.getSharedPreferences("S4M_Shared_Prefs",
					Context.MODE_PRIVATE);
		}

		return mUserPreferences;
	}

	private static boolean isAppInstalled(String uri, Context context) {

		PackageManager pm = null;
		boolean installed = false;
		Context mContext = context;
		mContext = context.getApplicationContext();
		pm = mContext.getPackageManager();
		if (pm != null) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, so reaching
				// the next line means the package is installed.
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		}

		return installed;
	}

}
